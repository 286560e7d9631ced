/*
 * Binds the cancellation view model; its two constructor arguments are resolved by type.
 */
package com.pellaren.deepdraw.di

import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import viewmodel.CancellationViewModel

/** The phone cancellation page's view model. */
val cancellationModule = module {
    viewModel { CancellationViewModel(get(), get()) }
}
