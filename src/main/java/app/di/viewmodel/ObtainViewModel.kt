package app.di.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.scope.Scope
import org.koin.viewmodel.resolveViewModel
import kotlin.reflect.KClass

/** Koin's view-model lookup (what koinViewModel() does): the owner's view model of [type], made by Koin. */
@OptIn(KoinInternalApi::class)
fun obtainViewModel(owner: ViewModelStoreOwner, type: KClass<out ViewModel>, extras: CreationExtras, scope: Scope): ViewModel =
    resolveViewModel(type, owner.viewModelStore, null, extras, null, scope, null)
