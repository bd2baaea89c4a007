// Stand-in of the host API's event broker: registers listeners and hands each event to their @EventHandler methods.
package eu.darkbot.api.managers;

import eu.darkbot.api.events.EventHandler;
import eu.darkbot.api.events.Listener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBrokerAPI {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    /** Calls every @EventHandler method whose one parameter takes this event. */
    public void sendEvent(Object event) {
        for (Listener l : listeners)
            for (Method m : l.getClass().getMethods())
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(l, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
    }
}
