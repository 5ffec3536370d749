/*
 * Picks a start mode: exactly one argument runs ConsoleControladorV2 and exits with the code it
 * returns; otherwise an os.name containing "Windows" starts MainFx, and any other system starts
 * MainConsole.
 */
package br.com.seltebex;

import br.com.seltebex.console.ConsoleControladorV2;
import br.com.seltebex.console.MainConsole;
import br.com.seltebex.fx.MainFx;

public class Main {

    public static void main(final String[] args) {
        if (modoHeadless(args)) {
            // System.exit ends the JVM here, so neither the graphical nor the console start below
            // runs in headless mode.
            System.exit(new ConsoleControladorV2().executar(args));
        }
        if (modoGrafico()) {
            iniciarEmModoGrafico(args);
        } else {
            iniciarEmModoConsole(args);
        }
    }

    static boolean modoHeadless(final String[] args) {
        // Only a count of exactly one selects headless mode, so no arguments or two arguments fall
        // through to the OS check.
        return args != null && args.length == 1;
    }

    private static boolean modoGrafico() {
        final String os = System.getProperty("os.name");
        if (os.contains("Windows")) {
            return true;
        }
        return false;
    }

    private static void iniciarEmModoConsole(final String[] args) {
        MainConsole.main(args);
    }

    private static void iniciarEmModoGrafico(final String[] args) {
        MainFx.main(args);

    }


}
