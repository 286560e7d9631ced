/*
 * The stages of a load: not started, running, succeeded, failed.
 */
package common

enum class AggregateLoadState { UnStart, Loading, LoadSuccess, LoadFail }
