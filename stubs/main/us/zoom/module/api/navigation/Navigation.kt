// Stand-in for the video SDK host's navigation service interfaces (the host program is not rebuilt).
package us.zoom.module.api.navigation

interface NavigationReplaceService

interface IUiPageNavigationService
