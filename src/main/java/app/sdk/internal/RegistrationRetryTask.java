/*
 * Runnable that asks retryIfIdle to restart registration when nothing is registered, pending or
 * scheduled.
 */
package app.sdk.internal;

public class RegistrationRetryTask implements Runnable {
    public final RegistrationManager registrar;

    public RegistrationRetryTask(RegistrationManager registrar) {
        this.registrar = registrar;
    }

    @Override
    public void run() {
        RegistrationManager.retryIfIdle(this.registrar);
    }
}
