/*
 * Holds ad request options in volatile fields, so a write on one thread is seen by reads on
 * others.
 */
package core

/** The options that the SDK's ad requests use, set by init and the caller. */
object AdPolicyManager {

    @Volatile
    private var recommend = false

    @Volatile
    var policyId: String = ""

    fun setPersonalRecommend(personalRecommend: Boolean) {
        recommend = personalRecommend
    }
}
