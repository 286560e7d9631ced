/*
 * Binds AdRefresher as a view model, made for each ViewModel store owner.
 */
package com.pellaren.deepdraw.di

import app.points.AdRefresher
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The app shell's definitions (the splash's view models). */
val shellModule = module {
    viewModel { AdRefresher() }
}
