/*
 * Runs handlers in order, each given the context and a next callback, ending with terminal. Null
 * entries are skipped.
 */
package tallelor.schema

fun <Context> runMiddlewares(
    handlers: List<((Context, () -> Unit) -> Unit)?>,
    context: Context,
    terminal: (Context) -> Unit
) {
    if (handlers.isEmpty()) {
        terminal(context)
        return
    }

    var last = -1

    fun dispatch(context: Context, index: Int) {
        // A repeated next() reuses an index at or below last and throws IllegalStateException. A
        // handler that never calls next ends the chain before terminal.
        check(index > last) { "Middleware next() called multiple times" }

        last = index

        if (index >= handlers.size) {
            terminal(context)
            return
        }

        val handler = handlers[index]

        if (handler == null) {
            dispatch(context, index + 1)
            return
        }

        handler(context) {
            dispatch(context, index + 1)
        }
    }

    dispatch(context, 0)
}
