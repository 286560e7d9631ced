package reward

import material.MaterialFragment

/** The page of a reward ad. */
class TabItemClickHandler : MaterialFragment() {

    lateinit var entity: RewardAdEntity

    override fun materials() = listOf(entity.material)
}
