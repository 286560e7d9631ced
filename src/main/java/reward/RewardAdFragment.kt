/*
 * Shows one reward ad's material; set entity before materials() is called.
 */
package reward

import material.MaterialFragment

/** The page of a reward ad. */
class RewardAdFragment : MaterialFragment() {

    lateinit var entity: RewardAdEntity

    override fun materials() = listOf(entity.material)
}
