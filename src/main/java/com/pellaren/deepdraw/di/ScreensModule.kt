package com.pellaren.deepdraw.di

import app.points.ScreensViewModel
import app.points.BannerHolder
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The screens' view models (Mine, login, points, work detail). */
val screensModule = module {
    viewModel { ScreensViewModel(get(), get()) }
    viewModel { BannerHolder() }
}
