/*
 * Task context that carries only a fixed task mode; running it does nothing.
 */
package unnamed

class TaskModeWrapper(@JvmField val taskMode: Int) : TaskContext {
    override fun run() {}
    override fun getTaskMode(): Int = taskMode
}
