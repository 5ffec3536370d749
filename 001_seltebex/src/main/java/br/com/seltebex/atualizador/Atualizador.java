/*
 * Upgrades two deployed WAR files in a target directory while keeping their settings.
 * carregarArquivosAtualizacao extracts the bundled front and back WARs from the classpath into the
 * temp directory. lerConfigFront and lerConfigBack read settings out of a given WAR.
 * atualizarWarFrontDestino and atualizarWarBackDestino replace the WARs under destinoAtualizacao,
 * so reading those files must come first. atualizarConfigWarFront and atualizarConfigWarBack then
 * rewrite the settings entry inside the new WARs through a zip FileSystem, and the back rewrite
 * also uses the five extra fields that lerConfigBack stored on this instance.
 */
package br.com.seltebex.atualizador;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Atualizador {

    /**
     * Set by carregarArquivosAtualizacao, and null when extraction failed; while null,
     * lerConfigFront or lerConfigBack returns empty data without reading.
     */
    private File frontNovo;
    private File backNovo;
    /**
     * Directory that holds tramitacaoProcesso.war and tramitacaoProcessoBackend.war, plus the
     * folders with the same base names that the swap methods delete.
     */
    private File destinoAtualizacao;
    
    /**
     * Extra backend keys carried over by lerConfigBack. A null value means the key was never read,
     * so streamCopyConfigWarBack keeps the template line and appends nothing.
     */
    private String pgDumpCaminho;
    private String localBkpBanco;
    private String baseUnicoCliente;
    private String diaSemanaFazerBkp;
    private String poolConexao;

    
    /**
     * Swaps in frontNovo: the current WAR is renamed to tramitacaoProcesso-old.war, the new one is
     * copied in, and only after the copy succeeds are the -old file and the tramitacaoProcesso
     * folder removed. If the copy fails the -old file remains, and the IOException is only
     * printed.
     */
    public void atualizarWarFrontDestino() {
        final File frontAtual = new File(destinoAtualizacao, "tramitacaoProcesso.war");
        final Path pathAtual = Paths.get(frontAtual.getAbsoluteFile().toURI());
        Path temp = null;
        
        try {
            if (Files.exists(pathAtual)) {
                final String antigo = destinoAtualizacao.getAbsolutePath()+"/tramitacaoProcesso-old.war";
                temp = Paths.get(antigo);
                // Files.move without options throws if a -old file is already present, so a
                // leftover one stops the update before anything is copied.
                Files.move(pathAtual, temp);
            } 
            final Path pathNovo = Paths.get(frontNovo.getAbsoluteFile().toURI()); 
            // Without REPLACE_EXISTING the copy needs pathAtual to be absent, which the move above
            // ensures whenever a WAR was there.
            Files.copy(pathNovo, pathAtual);
            // temp is set only when a previous WAR existed, so a first install deletes nothing.
            if (temp != null) {
                Files.delete(temp);
                final File folder = new File(destinoAtualizacao, "tramitacaoProcesso");
                if (folder.exists()) {
                    apagarDiretorioAntigo(folder);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Deletes depth first, emptying each child directory before its parent, because File.delete
     * removes only empty directories. For a plain file the loop is skipped and only the final
     * delete runs.
     */
    public void apagarDiretorioAntigo(final File folder) {
        if(folder.isDirectory()) {
            final File[] filhos = folder.listFiles();
            for(final File toDelete : filhos){
                if (toDelete.isDirectory()) {
                    apagarDiretorioAntigo(toDelete);
                } else {
                    toDelete.delete();
                }
            }
        }
        folder.delete();
    }

    /**
     * Mounts the deployed front WAR as a zip FileSystem, renames assets/config/config.json to
     * config_temp.json, writes a new config.json from it and deletes the temp entry. The changes
     * reach the WAR when the FileSystem closes at the end of the try.
     */
    public void atualizarConfigWarFront(final DadosFront dadosFront) {
        final Path zipFilePath = Paths.get(new File(destinoAtualizacao, "tramitacaoProcesso.war").getAbsolutePath());

        try (FileSystem fs = FileSystems.newFileSystem(zipFilePath)) {
            Path source = fs.getPath("/assets/config/config.json");
            Path temp = fs.getPath("/assets/config/config_temp.json");
            // Throwing here, before the move, leaves config.json untouched when a temp entry
            // already exists.
            if (Files.exists(temp)) {
                throw new IOException("temp file exists, generate another name");
            }
            // Renaming frees the name config.json, so streamCopyConfigWarFront can create it fresh
            // while reading the old content from the temp entry.
            Files.move(source, temp);
            streamCopyConfigWarFront(temp, source, dadosFront);
            Files.delete(temp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Copies src to dst line by line, using the platform default charset. Any line containing one
     * of three keys is replaced whole by a two-space-indented line with the DadosFront value in
     * quotes and a trailing comma. For example, a codEntidade line becomes   "codEntidade": "X",
     * where X comes from getCodEntidade. A null value is written as the text null. All other lines
     * pass through unchanged.
     */
    public void streamCopyConfigWarFront(final Path src, final Path dst, final DadosFront dadosFront) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(Files.newInputStream(src)));
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(dst)));) {
            String line;
            while ((line = br.readLine()) != null) {                
                if (line.contains("\"urlBackSistema\":")) {
                    line = "  \"urlBackSistema\": \"" + dadosFront.getUrlTramitacaoProcesso() + "\",";
                }
                if (line.contains("\"urlContaFrontend\":")) {
                    line = "  \"urlContaFrontend\": \"" + dadosFront.getUrlContaFrontend() + "\",";
                }
                if (line.contains("\"codEntidade\":")) {
                    line = "  \"codEntidade\": \"" + dadosFront.getCodEntidade() + "\",";
                }
                bw.write(line);
                bw.newLine();

            }
        }
    }

    /**
     * Same swap as atualizarWarFrontDestino, for tramitacaoProcessoBackend.war, using backNovo,
     * tramitacaoProcessoBackend-old.war and the tramitacaoProcessoBackend folder.
     */
    public void atualizarWarBackDestino() {
        final File backAtual = new File(destinoAtualizacao, "tramitacaoProcessoBackend.war");
        final Path pathAtual = Paths.get(backAtual.getAbsoluteFile().toURI());
        Path temp = null;
        
        try {
            if (Files.exists(pathAtual)) {
                final String antigo = destinoAtualizacao.getAbsolutePath()+"/tramitacaoProcessoBackend-old.war";
                temp = Paths.get(antigo);
                Files.move(pathAtual, temp);
            }
            final Path pathNovo = Paths.get(backNovo.getAbsoluteFile().toURI());
            Files.copy(pathNovo, pathAtual);
            if (temp != null) {
                Files.delete(temp);
                final File folder = new File(destinoAtualizacao, "tramitacaoProcessoBackend");
                if (folder.exists()) {
                    apagarDiretorioAntigo(folder);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Same rename, rewrite and delete sequence as atualizarConfigWarFront, applied to
     * WEB-INF/classes/config.properties and rewritten by streamCopyConfigWarBack.
     */
    public void atualizarConfigWarBack(final DadosBack dadosBack) {
        final Path zipFilePath = Paths.get(new File(destinoAtualizacao, "tramitacaoProcessoBackend.war").getAbsolutePath());

        try (FileSystem fs = FileSystems.newFileSystem(zipFilePath)) {
            Path source = fs.getPath("/WEB-INF/classes/config.properties");
            Path temp = fs.getPath("/WEB-INF/classes/config_temp.properties");
            if (Files.exists(temp)) {
                throw new IOException("temp file exists, generate another name");
            }
            Files.move(source, temp);
            streamCopyConfigWarBack(temp, source, dadosBack);
            Files.delete(temp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines whose first non-blank character is # are copied as they are. Every other line is
     * tested by substring against each key in turn, and a match is replaced whole by key=value.
     * The main database and account keys use DadosBack getters, so a blank bdUrl becomes the
     * default JDBC URL. The secondary keys go through valorOuVazio, and the five extra keys come
     * from this instance's fields. After the loop an empty line is written, then every extra key
     * that was absent from the template but has a value.
     */
    public void streamCopyConfigWarBack(final Path src, final Path dst, final DadosBack dadosBack) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(Files.newInputStream(src)));
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(dst)));) {
            // These flags track which extra keys the template contained, so the tail appends only
            // the missing ones and no key is written twice.
            boolean achouPgDumpCaminho = false;
            boolean achouLocalBkpBanco = false;
            boolean achouBaseUnicoCliente = false;
            boolean achouDiaSemanaFazerBkp = false;
            boolean achouPoolConexao = false;
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().startsWith("#")) {
                    bw.write(line);
                    bw.newLine();
                } else {

                // A bdUrl2= line does not match bdUrl=, because the 2 comes before the equals
                // sign, so the main and secondary keys never replace each other's lines.
                if (line.contains("bdUrl=")) {
                    line = "bdUrl="+dadosBack.getBdUrl();
                }
                if (line.contains("bdUsuario=")) {
                    line = "bdUsuario="+dadosBack.getBdUsuario();
                }
                if (line.contains("bdSenha=")) {
                    line = "bdSenha="+dadosBack.getBdSenha();
                }
                if (line.contains("bdTipo=")) {
                    line = "bdTipo="+dadosBack.getBdTipo();
                }

                if (line.contains("bdUrl2=")) {
                    // The raw secondary URL is used rather than getBdUrlScp, so a missing value
                    // stays empty instead of taking the default JDBC URL.
                    line = "bdUrl2=" + valorOuVazio(dadosBack.getBdUrlScpSemPadrao());
                }
                if (line.contains("bdUsuario2=")) {
                    line = "bdUsuario2=" + valorOuVazio(dadosBack.getBdUsuarioScp());
                }
                if (line.contains("bdSenha2=")) {
                    line = "bdSenha2=" + valorOuVazio(dadosBack.getBdSenhaScp());
                }
                if (line.contains("bdTipo2=")) {
                    line = "bdTipo2=" + valorOuVazio(dadosBack.getBdTipoScp());
                }
                if (line.contains("urlBackendConta=")) {
                    line = "urlBackendConta=" + dadosBack.getUrlBackendConta();
                }
                if (line.contains("urlFrontendConta=")) {
                    line = "urlFrontendConta=" + dadosBack.getUrlFrontendConta();
                }
                if (line.contains("pgDumpCaminho=")) {
                    achouPgDumpCaminho = true;
                    // If lerConfigBack never saw the key, the template line stays; for example
                    // pgDumpCaminho=x is kept as is while pgDumpCaminho is null.
                    line = linhaChaveExtra(line, "pgDumpCaminho", pgDumpCaminho);
                }
                if (line.contains("localBkpBanco=")) {
                    achouLocalBkpBanco = true;
                    line = linhaChaveExtra(line, "localBkpBanco", localBkpBanco);
                }
                if (line.contains("baseUnicoCliente=")) {
                    achouBaseUnicoCliente = true;
                    line = linhaChaveExtra(line, "baseUnicoCliente", baseUnicoCliente);
                }
                if (line.contains("diaSemanaFazerBkp=")) {
                    achouDiaSemanaFazerBkp = true;
                    line = linhaChaveExtra(line, "diaSemanaFazerBkp", diaSemanaFazerBkp);
                }
                if (line.contains("poolConexao=")) {
                    achouPoolConexao = true;
                    // Unlike the other extras, a null or empty poolConexao removes the setting by
                    // writing an empty line in its place.
                    if (poolConexao != null && !poolConexao.isEmpty()) {
                        line = "poolConexao=" + poolConexao;
                    } else {
                        line = "";
                    }
                }
                bw.write(line);
                bw.newLine();
                
                }
            }
            // Written even when nothing follows, so the output then ends with an empty line.
            bw.newLine();
            acrescentarSeAusente(bw, achouPgDumpCaminho, "pgDumpCaminho", pgDumpCaminho);
            acrescentarSeAusente(bw, achouLocalBkpBanco, "localBkpBanco", localBkpBanco);
            acrescentarSeAusente(bw, achouBaseUnicoCliente, "baseUnicoCliente", baseUnicoCliente);
            acrescentarSeAusente(bw, achouDiaSemanaFazerBkp, "diaSemanaFazerBkp", diaSemanaFazerBkp);
            // Appended only when absent from the template and non-empty; unlike
            // acrescentarSeAusente there is no trim, so a value of spaces is still written.
            if (!achouPoolConexao && poolConexao != null && !poolConexao.isEmpty()) {
                line = "poolConexao=" + poolConexao;
                bw.write(line);
                bw.newLine();
            }
        }
    }

    /**
     * Only null keeps the template line; an empty value gives a bare localBkpBanco= with nothing
     * after it.
     */
    private static String linhaChaveExtra(final String linhaDoModelo, final String chave, final String valorLido) {
        return valorLido == null ? linhaDoModelo : chave + "=" + valorLido;
    }

    /**
     * Writes key=value only when the key was not found and the value is non-null and non-blank
     * after trimming; the value itself is written untrimmed.
     */
    private static void acrescentarSeAusente(final BufferedWriter bw, final boolean encontrada, 
            final String chave, final String valorLido) throws IOException {
        if (!encontrada && valorLido != null && !valorLido.trim().isEmpty()) {
            bw.write(chave + "=" + valorLido);
            bw.newLine();
        }
    }

    /**
     * Maps null, and the exact text null with any surrounding spaces, to an empty string, and
     * trims everything else. For example " null " gives "" and " x " gives "x"; NULL in capitals
     * is kept, since equals is case-sensitive.
     */
    private static String valorOuVazio(final String valor) {
        if (valor == null) {
            return "";
        }
        final String limpo = valor.trim();
        return "null".equals(limpo) ? "" : limpo;
    }

    /**
     * Reads the three front settings from assets/config/config.json into a new DadosFront. When
     * the file is missing or frontNovo is unset, nothing is read and an empty object is returned.
     * On an exception the trace is printed and the values read so far are returned. Each value is
     * the line with its key, every double quote and every comma removed, then trimmed: for example
     * "codEntidade": "12", gives 12.
     */
    public DadosFront lerConfigFront(final File frontAtual) {
        final DadosFront retorno = new DadosFront();
        if (frontAtual.exists() && frontNovo != null) {
            try (ZipFile zip = new ZipFile(frontAtual)) {
                final ZipEntry item = zip.getEntry("assets/config/config.json");
                if (item != null) {
                    try (InputStream is = zip.getInputStream(item); BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            if (inputLine.contains("\"urlBackSistema\":")) {
                                // replaceAll takes a regex, but these patterns contain no
                                // metacharacters, so they act as plain removals.
                                inputLine = inputLine.replaceAll("\"urlBackSistema\":", "");
                                inputLine = inputLine.replaceAll("\"", "");
                                inputLine = inputLine.replaceAll(",", "");
                                retorno.setUrlTramitacaoProcesso(inputLine.trim());
                            }
                            if (inputLine.contains("\"urlContaFrontend\":")) {
                                inputLine = inputLine.replaceAll("\"urlContaFrontend\":", "");
                                inputLine = inputLine.replaceAll("\"", "");
                                inputLine = inputLine.replaceAll(",", "");
                                retorno.setUrlContaFrontend(inputLine.trim());
                            }
                            if (inputLine.contains("\"codEntidade\":")) {
                                inputLine = inputLine.replaceAll("\"codEntidade\":", "");
                                inputLine = inputLine.replaceAll("\"", "");
                                inputLine = inputLine.replaceAll(",", "");
                                retorno.setCodEntidade(inputLine.trim());
                            }
                        }
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return retorno;
    }

    
    /**
     * Reads WEB-INF/classes/config.properties from the given WAR, skipping comment lines, with the
     * same guards and exception handling as lerConfigFront. Ten keys go into the returned
     * DadosBack. The five backup and pool keys go into this instance's fields, where
     * streamCopyConfigWarBack picks them up; a key absent from the file leaves its field
     * unchanged.
     */
    public DadosBack lerConfigBack(final File backAtual) {
        final DadosBack retorno = new DadosBack();
        if (backAtual.exists() && backNovo != null) {
            try (ZipFile zip = new ZipFile(backAtual)) {
                final ZipEntry item = zip.getEntry("WEB-INF/classes/config.properties");
                if (item != null) {
                    try (InputStream is = zip.getInputStream(item); BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            if (inputLine.trim().startsWith("#")) {
                                continue;
                            }

                            if (inputLine.contains("bdUrl=")) {
                                // Removing the key leaves the value, so bdUrl=jdbc:x gives jdbc:x.
                                inputLine = inputLine.replaceAll("bdUrl=", "");
                                retorno.setBdUrl(inputLine.trim());
                            }
                            if (inputLine.contains("bdUsuario=")) {
                                inputLine = inputLine.replaceAll("bdUsuario=", "");
                                retorno.setBdUsuario(inputLine.trim());
                            }
                            if (inputLine.contains("bdSenha=")) {
                                inputLine = inputLine.replaceAll("bdSenha=", "");
                                retorno.setBdSenha(inputLine.trim());
                            }
                            if (inputLine.contains("bdTipo=")) {
                                inputLine = inputLine.replaceAll("bdTipo=", "");
                                retorno.setBdTipo(inputLine.trim());
                            }

                            if (inputLine.contains("bdUrl2=")) {
                                inputLine = inputLine.replaceAll("bdUrl2=", "");
                                // The 2-suffixed keys fill the Scp properties of DadosBack.
                                retorno.setBdUrlScp(inputLine.trim());
                            }
                            if (inputLine.contains("bdUsuario2=")) {
                                inputLine = inputLine.replaceAll("bdUsuario2=", "");
                                retorno.setBdUsuarioScp(inputLine.trim());
                            }
                            if (inputLine.contains("bdSenha2=")) {
                                inputLine = inputLine.replaceAll("bdSenha2=", "");
                                retorno.setBdSenhaScp(inputLine.trim());
                            }
                            if (inputLine.contains("bdTipo2=")) {
                                inputLine = inputLine.replaceAll("bdTipo2=", "");
                                retorno.setBdTipoScp(inputLine.trim());
                            }
                            if (inputLine.contains("urlBackendConta=")) {
                                inputLine = inputLine.replaceAll("urlBackendConta=", "");
                                retorno.setUrlBackendConta(inputLine.trim());
                            }
                            if (inputLine.contains("urlFrontendConta=")) {
                                inputLine = inputLine.replaceAll("urlFrontendConta=", "");
                                retorno.setUrlFrontendConta(inputLine.trim());
                            }
                            if (inputLine.contains("pgDumpCaminho=")) {
                                inputLine = inputLine.replaceAll("pgDumpCaminho=", "");
                                // Stored on the instance rather than in retorno, so the value
                                // reaches the later streamCopyConfigWarBack call on the same
                                // Atualizador.
                                pgDumpCaminho = inputLine.trim();
                            }
                            if (inputLine.contains("localBkpBanco=")) {
                                inputLine = inputLine.replaceAll("localBkpBanco=", "");
                                localBkpBanco = inputLine.trim();
                            }
                            if (inputLine.contains("baseUnicoCliente=")) {
                                inputLine = inputLine.replaceAll("baseUnicoCliente=", "");
                                baseUnicoCliente = inputLine.trim();
                            }
                            if (inputLine.contains("diaSemanaFazerBkp=")) {
                                inputLine = inputLine.replaceAll("diaSemanaFazerBkp=", "");
                                diaSemanaFazerBkp = inputLine.trim();
                            }
                            if (inputLine.contains("poolConexao=")) {
                                inputLine = inputLine.replaceAll("poolConexao=", "");
                                poolConexao = inputLine.trim();
                            }
                        }
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return retorno;
    }

    public File getFrontNovo() {
        return frontNovo;
    }

    public void setFrontNovo(final File frontNovo) {
        this.frontNovo = frontNovo;
    }
    
    public File getBackNovo() {
        return backNovo;
    }

    public void setBackNovo(final File backNovo) {
        this.backNovo = backNovo;
    }

    public File getDestinoAtualizacao() {
        return destinoAtualizacao;
    }

    public void setDestinoAtualizacao(final File destinoAtualizacao) {
        this.destinoAtualizacao = destinoAtualizacao;
    }
    
    
    public String getPgDumpCaminho() {
        return pgDumpCaminho;
    }

    /**
     * To override a value read from the WAR, call the setter after lerConfigBack, since that read
     * overwrites the field whenever the key is present.
     */
    public void setPgDumpCaminho(final String pgDumpCaminho) {
        this.pgDumpCaminho = pgDumpCaminho;
    }

    public String getLocalBkpBanco() {
        return localBkpBanco;
    }

    public void setLocalBkpBanco(final String localBkpBanco) {
        this.localBkpBanco = localBkpBanco;
    }

    public String getBaseUnicoCliente() {
        return baseUnicoCliente;
    }

    public void setBaseUnicoCliente(final String baseUnicoCliente) {
        this.baseUnicoCliente = baseUnicoCliente;
    }

    public String getDiaSemanaFazerBkp() {
        return diaSemanaFazerBkp;
    }

    public void setDiaSemanaFazerBkp(final String diaSemanaFazerBkp) {
        this.diaSemanaFazerBkp = diaSemanaFazerBkp;
    }

    public String getPoolConexao() {
        return poolConexao;
    }

    public void setPoolConexao(final String poolConexao) {
        this.poolConexao = poolConexao;
    }

    /**
     * Extracts both bundled WARs into java.io.tmpdir, replacing earlier copies. frontNovo and
     * backNovo are set only if the copy succeeds. An IOException clears the field, so no earlier
     * or partial copy is used, and its stack trace is printed.
     */
    public void carregarArquivosAtualizacao() {
        final ClassLoader classloader = Thread.currentThread().getContextClassLoader();

        final String nomeDiretorioTemp = System.getProperty("java.io.tmpdir");


        try (InputStream is = classloader.getResourceAsStream("tramitacaoProcesso.war")) {
            final File front = new File(nomeDiretorioTemp + "/tramitacaoProcesso.war");
            // Deleting the old copy first means a failed copy below cannot leave the earlier
            // extraction behind under the same name.
            if (front.exists()) {
                front.delete();
            }
            
            copyInputStreamToFile(is, front);
            setFrontNovo(front);
        } catch (final IOException e) {
            setFrontNovo(null);
            e.printStackTrace();
        }


        try (InputStream is = classloader.getResourceAsStream("tramitacaoProcessoBackend.war")) {
            final File back = new File(nomeDiretorioTemp + "/tramitacaoProcessoBackend.war");
            if (back.exists()) {
                back.delete();
            }
            copyInputStreamToFile(is, back);
            setBackNovo(back);
        } catch (final IOException e) {
            setBackNovo(null);
            e.printStackTrace();
        }
    }

    /**
     * Chunk size for copyInputStreamToFile; each read moves at most this many bytes.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Truncates the target file (append false). The input stream is closed by the caller's
     * try-with-resources, not here. A null stream, a resource missing from the jar, creates no file.
     */
    private void copyInputStreamToFile(final InputStream inputStream, final File file) throws IOException {
        if (inputStream == null) {
            // A missing classpath resource arrives as a null stream. Throwing an IOException
            // subtype sends it to the caller's catch, which clears frontNovo or backNovo.
            throw new FileNotFoundException(file.getName());
        }
        try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
            int read;
            byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
            while ((read = inputStream.read(bytes)) != -1) {
                // Writes only the count that read returned, because the last chunk is usually
                // shorter than the buffer; read returns -1 only at end of stream.
                outputStream.write(bytes, 0, read);
            }
        }
    }

}
