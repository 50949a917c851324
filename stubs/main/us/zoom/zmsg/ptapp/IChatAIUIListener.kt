// Stand-in for the video SDK host's chat-AI listener interface.
package us.zoom.zmsg.ptapp

interface IChatAIUIListener
