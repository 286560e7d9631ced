package queue

/** A queue of task work; AppViewModel holds one for submits and one for results. */
class TaskQueue
