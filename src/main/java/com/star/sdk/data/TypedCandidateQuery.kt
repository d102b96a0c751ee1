package com.star.sdk.data

import android.os.Bundle

/**
 * A base type for candidate queries of a particular type.
 *
 * It has the same parameters and verification rules as [CandidateQuery], except
 * this enforces that the type is specified.
 */
open class TypedCandidateQuery : CandidateQuery {
    constructor(
        type: String,
        candidateQueryData: Bundle,
        packageSignature: PackageSignature?
    ) : super(type, candidateQueryData, packageSignature) {
        // Kotlin runs the super constructor first, so an empty type reaches CandidateQuery before
        // this check rejects it.
        require(type.isNotEmpty()) { "type should not be empty" }
    }
}
