/*
 * Normalizes an okio Path and turns its string form into a FileReference through
 * FileReferenceFactory.
 */
package com.star.sdk.data

import okio.Path

abstract class PathConverter {
    companion object {
        @JvmStatic
        fun fromPath(path: Path): FileReference {
            return FileReferenceFactory.fromString(path.normalized().toString())
        }
    }

}
