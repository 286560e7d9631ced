package app.points

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pellaren.deepdraw.viewmodel.UserLoginViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import util.appDataStore
import util.readInt
import util.saveInt

/**
 * The view model the Mine, login, points and work screens read: the login, points and records
 * are those of the app-wide [UserLoginViewModel] ([user]); this adds what only the screens use.
 */
class AiService(val user: UserLoginViewModel = GlobalContext.get().get()) : ViewModel() {
    val userInfo = user.userState
    val loginInfo = user.userState
    val userPoints = user.userPoints

    /** The personal recommendation switch, stored under "personal_recommend" (1 on, 0 off). */
    val personalRecommend = MutableStateFlow(true)

    init {
        viewModelScope.launch { personalRecommend.value = readInt(appDataStore(), "personal_recommend", 1) == 1 }
    }

    fun updateRecommend(enabled: Boolean) {
        personalRecommend.value = enabled
        viewModelScope.launch { saveInt(appDataStore(), "personal_recommend", if (enabled) 1 else 0) }
    }
}
