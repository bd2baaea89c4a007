// Stand-in of the host API's GameLogAPI: only what the plugin calls.
package eu.darkbot.api.managers;

public interface GameLogAPI {
    class LogMessageEvent {
        private final String message;

        public LogMessageEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
