/*
 * Runs a non-interactive update of a webapps directory and returns a numeric exit code. executar
 * checks the single argument and the embedded WARs, then atualizar runs a fixed sequence. It stops
 * if old-WAR leftovers are present, requires both deployed WARs, reads their configuration through
 * Atualizador and validates it, migrates the database through ConexaoUtil, and then replaces and
 * reconfigures the back-end WAR before the front-end WAR. Each replacement is checked by comparing
 * bytes and re-reading the configuration. A failing step prints guidance to saida and returns
 * early, and the temporary WARs under java.io.tmpdir are deleted on every exit.
 */
package br.com.seltebex.console;

import br.com.seltebex.atualizador.Atualizador;
import br.com.seltebex.atualizador.DadosBack;
import br.com.seltebex.atualizador.DadosFront;
import br.com.seltebex.banco.ConexaoUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ConsoleControladorV2 {

    // Códigos de saída do modo não interativo.
    public static final int SUCESSO = 0;
    public static final int ERRO_ARGUMENTOS = 1;
    public static final int ERRO_CONFIGURACAO = 2;
    public static final int ERRO_BANCO = 3;
    public static final int ERRO_ARQUIVOS = 4;

    /**
     * The -old names are treated as leftovers of an earlier run: their presence stops the run
     * before any change, and motivoWarNaoSubstituido points to them when a deployed WAR has
     * disappeared.
     */
    static final String WAR_FRONT = "tramitacaoProcesso.war";
    static final String WAR_BACK = "tramitacaoProcessoBackend.war";
    static final String WAR_FRONT_OLD = "tramitacaoProcesso-old.war";
    static final String WAR_BACK_OLD = "tramitacaoProcessoBackend-old.war";

    static final String MSG_USO = "Uso: java -jar <atualizador>.jar <caminho do diretório webapps>";

    private final Atualizador atualizador;
    private final ConexaoUtil conexaoUtil;
    private final PrintStream saida;

    public ConsoleControladorV2() {
        this(new Atualizador(), new ConexaoUtil(), System.out);
    }

    /**
     * Package-private constructor that takes the collaborators and output stream as arguments; the
     * public one passes new instances and System.out.
     */
    ConsoleControladorV2(Atualizador atualizador, ConexaoUtil conexaoUtil, PrintStream saida) {
        this.atualizador = atualizador;
        this.conexaoUtil = conexaoUtil;
        this.saida = saida;
    }

    /** Executa o fluxo de atualização para o destino informado e devolve o código de saída. */
    public int executar(String[] args) {
        saida.println("Atualizador Tramitação de Processos (modo não interativo)");

        // Rejects a null array, any argument count other than one, and a null or blank argument;
        // for example, two arguments yield exit code 1 before any file is inspected.
        if (args == null || args.length != 1 || args[0] == null || args[0].trim().isEmpty()) {
            saida.println(MSG_USO);
            return ERRO_ARGUMENTOS;
        }

        // The directory must exist and its last path component must be exactly webapps;
        // getAbsoluteFile does not resolve "." or "..", so a path ending in either one fails the
        // name check.
        File destino = new File(args[0]).getAbsoluteFile();
        if (!destino.isDirectory() || !"webapps".equals(destino.getName())) {
            saida.println("Destino inválido: '" + args[0]
                    + "' não existe, não é um diretório ou não se chama 'webapps'.");
            saida.println(MSG_USO);
            return ERRO_ARGUMENTOS;
        }

        if (!recursosEmbutidosPresentes()) {
            saida.println("O jar não contém os WARs embutidos ("
                    + WAR_FRONT + " / " + WAR_BACK + ").");
            return ERRO_CONFIGURACAO;
        }

        // The destination must be set before atualizar, because backConfere and frontConfere get
        // it back from atualizador.getDestinoAtualizacao().
        atualizador.setDestinoAtualizacao(destino);
        try {
            return atualizar(destino);
        } finally {
            // Runs on every return and on any exception from atualizar, so extracted temporaries
            // do not pile up in java.io.tmpdir.
            apagarTemporarios();
        }
    }

    private int atualizar(File destino) {
        atualizador.carregarArquivosAtualizacao();

        // extraido checks that both embedded WARs were extracted as non-empty files; later steps
        // copy and compare these files.
        if (!extraido(atualizador.getFrontNovo()) || !extraido(atualizador.getBackNovo())) {
            saida.println("Não foi possível extrair os WARs embutidos para '"
                    + System.getProperty("java.io.tmpdir") + "'. Verifique permissões e espaço em disco.");
            return ERRO_CONFIGURACAO;
        }

        // Checked before anything else in the destination, so a run with leftovers changes
        // nothing.
        List<String> residuos = residuos(destino);
        if (!residuos.isEmpty()) {
            saida.println("Resíduo de execução anterior em '" + destino + "': " + String.join(", ", residuos) + ".");
            saida.println(orientacaoResiduos(destino));
            saida.println("Nenhum arquivo foi alterado em '" + destino + "'.");
            return ERRO_ARQUIVOS;
        }

        List<String> semWar = warsAusentes(destino);
        if (!semWar.isEmpty()) {
            saida.println("WAR não encontrado em '" + destino + "': " + String.join(", ", semWar) + ".");
            saida.println("Use o modo interativo para a primeira instalação.");
            return ERRO_CONFIGURACAO;
        }

        // Configuration is read from the currently deployed WARs and written back into the new
        // ones, so an update keeps the settings already in place.
        DadosFront dadosFront = atualizador.lerConfigFront(new File(destino, WAR_FRONT));
        DadosBack dadosBack = atualizador.lerConfigBack(new File(destino, WAR_BACK));
        // Missing values (null or blank) are reported first; the format checks in camposInvalidos
        // only run when every field is present.
        List<String> ausentes = camposAusentes(dadosFront, dadosBack);
        if (!ausentes.isEmpty()) {
            saida.println("Configuração incompleta nos WARs implantados em '" + destino
                    + "'. Campos ausentes: " + String.join(", ", ausentes) + ".");
            saida.println("Use o modo interativo para a primeira instalação.");
            return ERRO_CONFIGURACAO;
        }

        List<String> invalidos = camposInvalidos(dadosFront, dadosBack);
        if (!invalidos.isEmpty()) {
            saida.println("Configuração inválida nos WARs implantados em '" + destino
                    + "'. Campos inválidos: " + String.join(", ", invalidos) + ".");
            saida.println("Valores aceitos para bdTipo: " + String.join(", ", ConexaoUtil.BD_TIPOS_SUPORTADOS)
                    + "; bdUrl deve começar com 'jdbc:'; nenhum valor pode começar com '#'.");
            return ERRO_CONFIGURACAO;
        }

        // Banco primeiro: se a migração falhar, nenhum WAR é tocado e o diretório permanece inalterado.
        try {
            conexaoUtil.processarAtualizacaoBanco(dadosBack.getBdUsuario(), dadosBack.getBdSenha(),
                    dadosBack.getBdUrl(), dadosBack.getBdTipo());
        } catch (RuntimeException e) {
            saida.println("Erro na atualização do banco de dados: "
                    + semSenhas(e.getMessage(), dadosBack));
            saida.println("Nenhum arquivo foi alterado em '" + destino + "'.");
            return ERRO_BANCO;
        }
        saida.println("Atualização do banco de dados foi concluída.");

        // Back-end depois: se a gravação não confirmar, o front-end não é tocado.
        atualizador.atualizarWarBackDestino();
        // The byte comparison must come before atualizarConfigWarBack, because writing the
        // configuration changes the deployed WAR and it would then no longer match the embedded
        // file.
        String motivoBack = motivoWarNaoSubstituido(atualizador.getBackNovo(),
                new File(destino, WAR_BACK), new File(destino, WAR_BACK_OLD));
        if (motivoBack != null) {
            saida.println("O WAR do back-end não foi substituído em '" + destino + "' ("
                    + WAR_BACK + "): " + motivoBack + ". Verifique permissões e espaço em disco.");
            saida.println("O front-end não foi atualizado.");
            return ERRO_ARQUIVOS;
        }
        atualizador.atualizarConfigWarBack(dadosBack);
        // Re-reads config.properties from the deployed back-end WAR and compares it field by field
        // with what was written.
        if (!backConfere(dadosBack)) {
            saida.println("Atualização do back-end não confere após a gravação ("
                    + WAR_BACK + " ou config.properties).");
            saida.println("O front-end não foi atualizado.");
            return ERRO_ARQUIVOS;
        }
        saida.println("Atualização do back-end foi concluída.");

        atualizador.atualizarWarFrontDestino();
        String motivoFront = motivoWarNaoSubstituido(atualizador.getFrontNovo(),
                new File(destino, WAR_FRONT), new File(destino, WAR_FRONT_OLD));
        if (motivoFront != null) {
            saida.println("O WAR do front-end não foi substituído em '" + destino + "' ("
                    + WAR_FRONT + "): " + motivoFront + ". Verifique permissões e espaço em disco.");
            // From this point the directory is left half-updated: the back-end is already
            // replaced, and the message tells the operator to run again.
            saida.println("O back-end já foi atualizado; corrija o problema e execute novamente.");
            return ERRO_ARQUIVOS;
        }
        atualizador.atualizarConfigWarFront(dadosFront);
        if (!frontConfere(dadosFront)) {
            saida.println("Atualização do front-end não confere após a gravação ("
                    + WAR_FRONT + " ou config.json).");
            saida.println("O back-end já foi atualizado; corrija o problema e execute novamente.");
            return ERRO_ARQUIVOS;
        }
        saida.println("Atualização do front-end foi concluída.");
        return SUCESSO;
    }

    /** Indica se os WARs embutidos estão presentes no jar. */
    protected boolean recursosEmbutidosPresentes() {
        ClassLoader classloader = Thread.currentThread().getContextClassLoader();
        return classloader.getResource(WAR_FRONT) != null && classloader.getResource(WAR_BACK) != null;
    }

    private static boolean extraido(File war) {
        // Null, not a regular file, or zero length all count as not extracted.
        return war != null && war.isFile() && war.length() > 0;
    }

    /** Null quando {@code novo} está idêntico em conteúdo a {@code implantado}; senão, o motivo. */
    private static String motivoWarNaoSubstituido(File novo, File implantado, File anterior) {
        // Checks run in order: the embedded copy is gone, then the deployed file is gone, then the
        // contents differ. Files.mismatch returns -1 only when the two files are byte-for-byte
        // identical, which yields null.
        if (novo == null || !Files.isRegularFile(novo.toPath())) {
            return "o WAR embutido extraído não está mais disponível";
        }
        if (!Files.isRegularFile(implantado.toPath())) {
            String motivo = "o arquivo não existe mais no destino";
            // The rename hint is added only when the -old file is present, since only then is
            // there a previous version to restore.
            if (anterior.isFile()) {
                motivo += "; a versão anterior está em " + anterior.getName()
                        + ": renomeie-a de volta para " + implantado.getName()
                        + " antes de executar novamente";
            }
            return motivo;
        }
        try {
            return Files.mismatch(novo.toPath(), implantado.toPath()) == -1L
                    ? null : "o conteúdo difere do WAR embutido";
        } catch (IOException e) {
            return "falha ao comparar com o WAR embutido (" + e.getMessage() + ")";
        }
    }

    /** WARs nomeados de forma fixa que não existem no destino. */
    private static List<String> warsAusentes(File destino) {
        List<String> ausentes = new ArrayList<>();
        // Front is checked before back, so the message lists missing names in that order.
        for (String nome : List.of(WAR_FRONT, WAR_BACK)) {
            if (!new File(destino, nome).isFile()) {
                ausentes.add(nome);
            }
        }
        return ausentes;
    }

    private static List<String> residuos(File destino) {
        List<String> encontrados = new ArrayList<>();
        for (String nome : List.of(WAR_FRONT_OLD, WAR_BACK_OLD)) {
            // Uses exists rather than isFile, so a directory or any other entry with an -old name
            // also blocks the run.
            if (new File(destino, nome).exists()) {
                encontrados.add(nome);
            }
        }
        return encontrados;
    }

    /** Orientação de limpeza, sem nunca apagar nada automaticamente. */
    private static String orientacaoResiduos(File destino) {
        List<String> orientacoes = new ArrayList<>();
        // Each pair is current name then leftover name. For example, if only
        // tramitacaoProcessoBackend-old.war is present and tramitacaoProcessoBackend.war is
        // missing, the advice is to rename the leftover back rather than delete it.
        String[][] pares = {{WAR_FRONT, WAR_FRONT_OLD}, {WAR_BACK, WAR_BACK_OLD}};
        for (String[] par : pares) {
            if (new File(destino, par[1]).exists()) {
                if (new File(destino, par[0]).isFile()) {
                    orientacoes.add("Remova " + par[1] + " (o " + par[0] + " atual permanece) e execute novamente.");
                } else {
                    orientacoes.add("O " + par[0] + " não existe: renomeie " + par[1] + " de volta para "
                            + par[0] + " (ele guarda a configuração implantada) e execute novamente.");
                }
            }
        }
        return String.join(" ", orientacoes);
    }

    /**
     * The reported names are configuration keys rather than getter names; for example, an empty
     * getUrlTramitacaoProcesso is reported as urlBackSistema.
     */
    private static List<String> camposAusentes(DadosFront dadosFront, DadosBack dadosBack) {
        List<String> ausentes = new ArrayList<>();
        if (vazio(dadosFront.getUrlTramitacaoProcesso())) {
            ausentes.add("urlBackSistema");
        }
        if (vazio(dadosFront.getUrlContaFrontendSemPadrao())) {
            ausentes.add("urlContaFrontend");
        }
        if (vazio(dadosFront.getCodEntidade())) {
            ausentes.add("codEntidade");
        }
        if (vazio(dadosBack.getBdUrlSemPadrao())) {
            ausentes.add("bdUrl");
        }
        if (vazio(dadosBack.getBdUsuario())) {
            ausentes.add("bdUsuario");
        }
        if (vazio(dadosBack.getBdSenha())) {
            ausentes.add("bdSenha");
        }
        if (vazio(dadosBack.getBdTipo())) {
            ausentes.add("bdTipo");
        }
        if (vazio(dadosBack.getUrlBackendContaSemPadrao())) {
            ausentes.add("urlBackendConta");
        }
        if (vazio(dadosBack.getUrlFrontendContaSemPadrao())) {
            ausentes.add("urlFrontendConta");
        }
        return ausentes;
    }

    /** Valores comentados ("#...") e campos com formato inválido. */
    static List<String> camposInvalidos(DadosFront dadosFront, DadosBack dadosBack) {
        // LinkedHashSet keeps the fields in check order, matching the order used by
        // camposAusentes.
        Set<String> invalidos = new LinkedHashSet<>();
        if (comentado(dadosFront.getUrlTramitacaoProcesso())) {
            invalidos.add("urlBackSistema");
        }
        if (comentado(dadosFront.getUrlContaFrontendSemPadrao())) {
            invalidos.add("urlContaFrontend");
        }
        if (comentado(dadosFront.getCodEntidade())) {
            invalidos.add("codEntidade");
        }
        if (comentado(dadosBack.getBdUrlSemPadrao()) || naoEhPrefixoJdbc(dadosBack.getBdUrlSemPadrao())) {
            invalidos.add("bdUrl");
        }
        if (comentado(dadosBack.getBdUsuario())) {
            invalidos.add("bdUsuario");
        }
        if (comentado(dadosBack.getBdSenha())) {
            invalidos.add("bdSenha");
        }
        if (comentado(dadosBack.getBdTipo()) || naoEhTipoDeBancoConhecido(dadosBack.getBdTipo())) {
            invalidos.add("bdTipo");
        }
        if (comentado(dadosBack.getUrlBackendContaSemPadrao())) {
            invalidos.add("urlBackendConta");
        }
        if (comentado(dadosBack.getUrlFrontendContaSemPadrao())) {
            invalidos.add("urlFrontendConta");
        }
        return new ArrayList<>(invalidos);
    }

    private static boolean naoEhPrefixoJdbc(String bdUrl) {
        // Empty values return false here, because camposAusentes already reports them.
        return !vazio(bdUrl) && !bdUrl.trim().startsWith("jdbc:");
    }

    private static boolean naoEhTipoDeBancoConhecido(String bdTipo) {
        // bdTipo is looked up as read, without trimming, unlike the bdUrl prefix check.
        return !vazio(bdTipo) && !ConexaoUtil.BD_TIPOS_SUPORTADOS.contains(bdTipo);
    }

    private boolean backConfere(DadosBack esperado) {
        DadosBack lido = atualizador.lerConfigBack(new File(atualizador.getDestinoAtualizacao(), WAR_BACK));
        // Objects.equals makes the comparison null-safe; getBdSenhaScp is not among the compared
        // fields.
        return Objects.equals(esperado.getBdUrlSemPadrao(), lido.getBdUrlSemPadrao())
                && Objects.equals(esperado.getBdUsuario(), lido.getBdUsuario())
                && Objects.equals(esperado.getBdSenha(), lido.getBdSenha())
                && Objects.equals(esperado.getBdTipo(), lido.getBdTipo())
                && Objects.equals(esperado.getUrlBackendContaSemPadrao(), lido.getUrlBackendContaSemPadrao())
                && Objects.equals(esperado.getUrlFrontendContaSemPadrao(), lido.getUrlFrontendContaSemPadrao());
    }

    private boolean frontConfere(DadosFront esperado) {
        DadosFront lido = atualizador.lerConfigFront(new File(atualizador.getDestinoAtualizacao(), WAR_FRONT));
        return Objects.equals(esperado.getUrlTramitacaoProcesso(), lido.getUrlTramitacaoProcesso())
                && Objects.equals(esperado.getUrlContaFrontendSemPadrao(), lido.getUrlContaFrontendSemPadrao())
                && Objects.equals(esperado.getCodEntidade(), lido.getCodEntidade());
    }

    private static String semSenhas(String mensagem, DadosBack dados) {
        String texto = mensagem == null ? "(sem detalhes)" : mensagem;
        // Every occurrence of either password is replaced with ***; null or blank ones are
        // skipped, since replacing an empty target would insert *** between every character.
        for (String senha : new String[]{dados.getBdSenha(), dados.getBdSenhaScp()}) {
            if (senha != null && !senha.trim().isEmpty()) {
                texto = texto.replace(senha, "***");
            }
        }
        return texto;
    }

    /** Remove os WARs temporários extraídos sob java.io.tmpdir (nada fora dele). */
    private void apagarTemporarios() {
        // Normalizing both paths lets startsWith compare clean path components.
        Path temporario = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
        apagarSeTemporario(atualizador.getFrontNovo(), temporario);
        apagarSeTemporario(atualizador.getBackNovo(), temporario);
    }

    private void apagarSeTemporario(File war, Path temporario) {
        if (war == null) {
            return;
        }
        Path caminho = war.toPath().toAbsolutePath().normalize();
        // Path.startsWith compares whole components, so /tmp2/x is not under /tmp. The temporary
        // directory itself is never deleted, and nothing outside it is touched.
        if (!caminho.startsWith(temporario) || caminho.equals(temporario)) {
            return;
        }
        try {
            // A file that is already gone is not an error; a failed delete only prints a warning
            // and leaves the exit code unchanged.
            Files.deleteIfExists(caminho);
        } catch (IOException e) {
            saida.println("Aviso: não foi possível apagar o temporário '" + caminho + "' ("
                    + e.getMessage() + ").");
        }
    }

    private static boolean vazio(String valor) {
        // Whitespace-only values count as empty, so "   " is reported as missing.
        return valor == null || valor.trim().isEmpty();
    }

    /**
     * Valores comentados ("#..."): tratados como erro de validação (exit 2, orientação ao
     * modo interativo), nunca como erro de banco.
     */
    private static boolean comentado(String valor) {
        // Leading whitespace is ignored, so "  #value" counts as commented out and goes to
        // camposInvalidos rather than reaching the database step.
        return valor != null && valor.trim().startsWith("#");
    }
}
