/* Stand-in for the host platform (kd.bos): makes console loggers (info to System.out, errors to System.err). Not the real platform. */
package kd.bos.logging;

/**
 * Each logger prefixes lines with its class's simple name; fill swaps each "{}" for the next
 * argument, keeping surplus placeholders, dropping surplus arguments.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new ConsoleLog(cls.getSimpleName());
    }

    private static final class ConsoleLog implements Log {
        private final String name;

        ConsoleLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String msg, Object... args) {
            System.out.println("[INFO] " + name + " - " + fill(msg, args));
        }

        @Override
        public void error(String msg, Throwable t) {
            System.err.println("[ERROR] " + name + " - " + msg);
            if (t != null) {
                t.printStackTrace(System.err);
            }
        }

        @Override
        public void error(Throwable t) {
            System.err.println("[ERROR] " + name + " - " + (t == null ? "null" : t.toString()));
            if (t != null) {
                t.printStackTrace(System.err);
            }
        }

        private static String fill(String msg, Object[] args) {
            if (msg == null || args == null || args.length == 0) {
                return msg;
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int argIndex = 0;
            while (argIndex < args.length) {
                int at = msg.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                sb.append(msg, from, at).append(String.valueOf(args[argIndex++]));
                from = at + 2;
            }
            sb.append(msg.substring(from));
            return sb.toString();
        }
    }
}
