package app.points

import androidx.lifecycle.ViewModel

/** The splash's ad view model; the splash only obtains it. */
class AdRefresher : ViewModel()
