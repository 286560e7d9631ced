package app.state

/** Two state holders handed to a gesture handler together. */
class StateHolderPair(val first: Any?, val second: Any?)
