/*
 * Loads config.properties from the root of the thread's context class loader into a
 * ConfiguracaoDTO. A missing file raises IllegalStateException, and a read failure is rethrown as
 * UncheckedIOException.
 */
package br.com.seltebex.utils.configuracao;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfiguracaoFactory {

    private static final String CONFIG_PROPERTIES = "config.properties";

    /**
     * Lê o config.properties da raiz do class path, onde o back-end o guarda (WEB-INF/classes).
     */
    public ConfiguracaoDTO lerConfigProperties() {
        final Properties propriedades = new Properties();
        // The context class loader is used rather than this class's own, so the file is looked up
        // in whatever loader the caller's thread currently has.
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG_PROPERTIES)) {
            if (is == null) {
                throw new IllegalStateException("Arquivo " + CONFIG_PROPERTIES + " não encontrado no class path.");
            }
            // The file is read through a UTF-8 reader instead of the ISO-8859-1 that
            // Properties.load(InputStream) assumes, so accented values load intact.
            propriedades.load(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ConfiguracaoDTO(propriedades);
    }
}
