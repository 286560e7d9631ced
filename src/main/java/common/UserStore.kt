/*
 * Keeps the SDK's user in a volatile field. load fills it from the private preferences file
 * "adunion_user", writing a new uid there when none is stored.
 */
package common

import android.content.Context
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The SDK's user: a uid made once per install and kept in the SDK's preferences. */
object UserStore {

    class User(val uid: String)

    val initExecutor: Executor = Executors.newSingleThreadExecutor { Thread(it, "adunion-init").apply { isDaemon = true } }

    @Volatile
    private var user: User? = null

    fun currentUser(): User? = user

    /**
     * Throws NullPointerException until load has set the user.
     */
    fun uid(): String = user!!.uid

    /** Loads the stored uid, or makes and stores a new one. */
    fun load(context: Context): User {
        val prefs = context.getSharedPreferences("adunion_user", Context.MODE_PRIVATE)
        // apply() writes the new uid in the background; later reads of the same preferences see it
        // at once.
        val uid = prefs.getString("uid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uid", it).apply()
        }
        return User(uid).also { user = it }
    }
}
