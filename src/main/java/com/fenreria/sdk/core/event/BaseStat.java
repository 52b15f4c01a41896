/*
 * Abstract stats event; subclasses must supply both the module and the event name.
 */
package com.fenreria.sdk.core.event;

import com.fenreria.sdk.core.stat.StatsEvent;

public abstract class BaseStat extends StatsEvent {
    @Override
    public abstract String getModule();

    @Override
    public abstract String getEventName();
}
