/*
 * Koin bindings for the data layer. Every single is built on its first get() and then shared, and
 * get() inside a definition resolves another binding by type. A view model declared with viewModel
 * gets a fresh instance for each ViewModel store owner.
 */
package com.pellaren.deepdraw.di

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import com.pellaren.deepdraw.database.AppDatabase
import com.pellaren.deepdraw.viewmodel.AppConfigViewModel
import com.pellaren.deepdraw.viewmodel.AppViewModel
import com.pellaren.deepdraw.viewmodel.HomeViewModel
import com.pellaren.deepdraw.viewmodel.UserLoginViewModel
import io.ktor.client.HttpClient
import network.UserRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import repository.AppRepository
import repository.HttpClientProvider

/**
 * The data layer: one DataStore, the database, the HTTP client, the repositories and the view
 * models. The app-wide ones (UserLoginViewModel, AppViewModel, HomeViewModel) are singles, since
 * the others read them through get().
 */
val appModule = module {
    // DataStore allows only one active instance per file, so the preferences file "deepdraw" must
    // be opened only through this single.
    single<DataStore<Preferences>> {
        PreferenceDataStoreFactory.create { androidContext().preferencesDataStoreFile("deepdraw") }
    }
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, "deepdraw.db").build() }
    single<HttpClient> { HttpClientProvider.client }
    // Both repositories take two dependencies, resolved by type from the bindings here or in other
    // loaded modules.
    single { UserRepository(get(), get()) }
    single { AppRepository(get(), get()) }
    single { HomeViewModel() }
    single { UserLoginViewModel() }
    single { AppViewModel() }
    viewModel { AppConfigViewModel() }
}
