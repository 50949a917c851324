package view.inflate

interface InflaterInterceptor {

    /**
     * An interceptor that can be used to observe view
     * creation, or modify the [InflateResult].
     */
    fun intercept(chain: Chain): InflateResult

    /**
     * Gives access to the current [InflateRequest]
     * and proceeds with a request.
     */
    interface Chain {

        /**
         * The request as it reaches this interceptor.
         */
        val request: InflateRequest

        /**
         * Passes a request on and returns its result.
         */
        fun proceed(request: InflateRequest): InflateResult

    }

}
