/*
 * Deletes a file or tree bottom-up, so each directory is emptied before its own deletion,
 * returning false if any entry remains.
 */
package io.walk

import java.io.File
import kotlin.io.FileWalkDirection

fun File.deleteRecursively(): Boolean {
    return FileTreeWalk(this, FileWalkDirection.BOTTOM_UP, null, null, null)
        .fold(true) { res, it -> (it.delete() || !it.exists()) && res }
}
