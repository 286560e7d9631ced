/*
 * Passes an entity from put to the ad activity that calls findEntity, which also keeps that
 * activity weakly in activityRef; both calls lock the store.
 */
package ad

import android.app.Activity
import java.lang.ref.WeakReference

/** Hands the entity to show over to the ad activity that shows it. */
object AdEntityHolder {

    val entityStore = EntityStore()

    /** The ad activity that took the entity last. */
    @Volatile
    var activityRef: WeakReference<Activity> = WeakReference(null)

    class EntityStore {
        private var entity: Any? = null

        /** Stores the entity for the next ad activity. */
        fun put(entity: Any) {
            synchronized(this) { this.entity = entity }
        }

        /** The stored entity, or null; the activity becomes [activityRef]. */
        fun findEntity(activity: Activity): Any? = synchronized(this) {
            activityRef = WeakReference(activity)
            // The entity is not cleared here, so every later findEntity returns it until the next
            // put.
            entity
        }
    }
}
