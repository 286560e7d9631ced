package app.model

/**
 * The option a selection control reports; StateUpdateHandler kind 0 stores it.
 */
class SelectedOption
