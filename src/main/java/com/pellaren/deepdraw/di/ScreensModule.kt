/*
 * Binds AiService and BannerHolder as view models; AiService's two arguments are resolved by type.
 */
package com.pellaren.deepdraw.di

import app.points.AiService
import app.points.BannerHolder
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The screens' view models (Mine, login, points, work detail). */
val screensModule = module {
    viewModel { AiService(get(), get()) }
    viewModel { BannerHolder() }
}
