/*
 * Walks a file tree lazily as a Sequence, where each iterator keeps a stack of nodes, one for each
 * directory being walked, and asks the top node for its next file. TOP_DOWN nodes return a
 * directory before its contents, and BOTTOM_UP nodes return it after them. enterFilter can skip a
 * directory and everything in it, leaveFilter runs when a directory is finished, and failFilter
 * gets an AccessDeniedException when a listing fails. maxDepth caps the stack size, so directories
 * at the cap are returned but not entered.
 */
package io.walk

import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import kotlin.io.AccessDeniedException
import kotlin.io.FileWalkDirection

class FileTreeWalk(
    private val root: File,
    private val direction: FileWalkDirection = FileWalkDirection.TOP_DOWN,
    private val enterFilter: ((File) -> Boolean)?,
    private val leaveFilter: ((File) -> Unit)?,
    private val failFilter: ((File, IOException) -> Unit)?,
    private val maxDepth: Int = Int.MAX_VALUE

) : Sequence<File> {

    /**
     * Each call builds a fresh iterator, so iterating again reads the disk again.
     */
    override fun iterator(): Iterator<File> {
        return FileTreeIterator()
    }

    private abstract class WalkNode(val root: File) {

        /**
         * Returns the next file of this node, or `null` when there is nothing left to walk in.
         */
        abstract fun step(): File?
    }

    // Base of the nodes that walk a directory.
    private abstract class DirectoryNode internal constructor(rootDir: File) :
        WalkNode(rootDir)

    private inner class FileTreeIterator : AbstractIterator<File>() {

        /**
         * The top node is the deepest directory being walked, and the root node counts toward
         * maxDepth.
         */
        val stack = ArrayDeque<WalkNode>()

        init {
            if (root.isDirectory) {
                stack.push(createNode(root))
            } else if (root.isFile) {
                stack.push(SingleFileNode(root))
            } else {
                // A root that is neither a directory nor a file yields an empty sequence.
                done()
            }
        }

        /**
         * Pops nodes that are used up, and when a node offers a directory other than its own root,
         * pushes a node for it and loops, so the directory is emitted by its own node, where
         * enterFilter can still reject it.
         */
        override fun computeNext() {
            var nextNode: File?
            while (true) {
                val stackNode: WalkNode? = stack.peek()
                if (stackNode == null) {
                    nextNode = null
                    break
                }
                nextNode = stackNode.step()
                if (nextNode == null) {
                    stack.pop()
                    continue
                }
                // Trace for top-down with root a holding directory b: a's node returns a, which is
                // its root, so a is emitted. Next it returns b, so b's node is pushed, and that
                // node then returns b as its root. With maxDepth 1, b is emitted here and never
                // entered.
                if (nextNode == stackNode.root || !nextNode.isDirectory || stack.size >= maxDepth) {
                    break
                }
                stack.push(createNode(nextNode))
            }

            if (nextNode != null) {
                setNext(nextNode)
            } else {
                done()
            }
        }

        /**
         * Both FileWalkDirection values are covered, so the when needs no else.
         */
        fun createNode(file: File): DirectoryNode {
            return when (direction) {
                FileWalkDirection.TOP_DOWN -> TopDownDirNode(file)
                FileWalkDirection.BOTTOM_UP -> BottomUpDirNode(file)
            }
        }

        private inner class TopDownDirNode(rootDir: File) : DirectoryNode(rootDir) {

            var rootVisited = false

            /**
             * An array of files to iterate over. Initialized lazily.
             */
            var children: Array<File>? = null

            /**
             * The index of the next file to return.
             */
            var indexer: Int = 0

            /**
             * Order is root first, then one child per call, then leaveFilter and null. If
             * enterFilter rejects the root, null comes back at once, the node is popped, and
             * leaveFilter never runs for it.
             */
            override fun step(): File? {
                if (!rootVisited) {
                    if (enterFilter?.invoke(root) ?: true) {
                        rootVisited = true
                        return root
                    } else {
                        return null
                    }
                } else if (children != null && indexer >= children!!.size) {
                    leaveFilter?.invoke(root)
                    return null
                } else if (children == null) {
                    // The listing happens only on the call after the root is returned, and
                    // listFiles gives null when the directory cannot be read.
                    children = root.listFiles()
                    // If we couldn't get the files list, then consider ourselves failed.
                    if (children == null) {
                        failFilter?.invoke(
                            root,
                            AccessDeniedException(
                                root,
                                reason = "Cannot list files in a directory"
                            )
                        )
                    }
                    // An empty or unreadable directory still gets leaveFilter before its node
                    // ends.
                    if (children == null || children!!.isEmpty()) {
                        leaveFilter?.invoke(root)
                        return null
                    }
                }
                return children!![indexer++]
            }
        }

        private inner class BottomUpDirNode(rootDir: File) : DirectoryNode(rootDir) {

            var rootVisited = false
            var children: Array<File>? = null
            var childIndex = 0
            var failed = false

            /**
             * Runs enterFilter and the listing on the first call, then returns the children, then
             * the directory itself, then calls leaveFilter and returns null.
             */
            override fun step(): File? {
                if (!failed && children == null) {
                    if (enterFilter?.invoke(root) ?: true) {
                        children = root.listFiles()

                        // If we couldn't get the files list, then consider ourselves failed.
                        if (children == null) {
                            failFilter?.invoke(
                                root,
                                AccessDeniedException(
                                    root,
                                    reason = "Cannot list files in a directory"
                                )
                            )
                            // Stops listFiles from being retried. With children null, the
                            // directory is still returned and left as if it were empty.
                            failed = true
                        }
                    } else return null
                }

                // A failed listing counts as zero children.
                return if ((children?.size ?: 0) > childIndex) {
                    children!![childIndex++]
                } else if (!rootVisited) {
                    rootVisited = true
                    root
                } else {
                    leaveFilter?.invoke(root)
                    null
                }
            }

        }

        /**
         * Wraps a plain-file root, which is returned once. computeNext stops on it because it
         * equals the node's root.
         */
        private inner class SingleFileNode(rootFile: File) : WalkNode(rootFile) {

            private var visited = false

            override fun step(): File? {
                if (visited) {
                    return null
                }

                visited = true
                return root
            }
        }

    }

}
