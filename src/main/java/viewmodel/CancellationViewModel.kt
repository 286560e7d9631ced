/*
 * Forwards the cancellation page's calls: sendCode goes to UserRepository, while cancelAccount and
 * the user state go to UserLoginViewModel.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.pellaren.deepdraw.viewmodel.UserLoginViewModel
import network.UserRepository

/** The phone cancellation page's calls: the code to the user's phone, then the cancellation with it. */
class CancellationViewModel(
    private val userLogin: UserLoginViewModel,
    private val userRepository: UserRepository,
) : ViewModel() {
    /**
     * Declared as a getter, so every read goes to the login view model's current read-only state.
     */
    val userState get() = userLogin.readOnlyUserState

    suspend fun sendCode(phone: String) = userRepository.sendCode(phone)

    /** Cancels the account with the [code] sent to its phone, then logs out. */
    suspend fun cancelAccount(code: String) = userLogin.cancelAccount(code)
}
