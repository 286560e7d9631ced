package v3

/** Referenced before an ad SDK call so that it is loaded first (PersonalRecommendJob); it has no members. */
object SingletonHolder
