/*
 * Installs itself for one signal, then on delivery reinstates the earlier handler and forwards the
 * signal to it.
 */
package signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class SignalHandlerImpl implements SignalHandler {

    Signal signal;
    private SignalHandler oldHandler;

    public SignalHandlerImpl(Signal signal) {
        this.signal = signal;
    }

    public void install() {
        this.oldHandler = Signal.handle(signal, this);
    }

    public void handle(Signal unused) {
        // Restoring first means later deliveries bypass this handler.
        this.installOuter();
        this.oldHandler.handle(this.signal);
    }

    private void installOuter() {
        Signal.handle(this.signal, this.oldHandler);
    }
}
