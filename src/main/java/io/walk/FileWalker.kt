/*
 * Declares an open class extending kotlin.io.a_2 that adds no members.
 */
package io.walk

open class FileWalker : kotlin.io.a_2()
