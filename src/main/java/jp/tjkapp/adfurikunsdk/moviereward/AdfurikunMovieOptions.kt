package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Options that the app sets for the movie ads.
 */
object AdfurikunMovieOptions {
    private var userConsent = false

    /** The app says whether the user consented to personalised ads; until then, no consent. */
    fun setHasUserConsent(hasUserConsent: Boolean) {
        userConsent = hasUserConsent
    }

    fun hasUserConsent(): Boolean {
        return userConsent
    }
}
