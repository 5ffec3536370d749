/*
 * Runs an interactive text menu for updating a web deployment. The user picks a new front-end
 * archive, a new back-end archive and a destination directory, edits configuration values, and
 * then triggers the update through Atualizador and, for the back end, ConexaoUtil. Every screen is
 * drawn by the same helpers inside a 68-column frame and reads one token from the shared Scanner.
 * Navigation works by one screen method calling the next, so each choice adds a stack frame
 * instead of returning to a loop. The File objects kept on Atualizador decide which options are
 * accepted, and the configuration fields are re-read from the destination's archives each time the
 * main menu is built.
 */
package br.com.seltebex.console;

import br.com.seltebex.atualizador.Atualizador;
import br.com.seltebex.atualizador.DadosBack;
import br.com.seltebex.atualizador.DadosFront;
import br.com.seltebex.banco.ConexaoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ConsoleControlador {

    /**
     * Every prompt reads with next(), which stops at whitespace, so a path or password containing
     * a space is split into several tokens and the rest is consumed by later prompts.
     */
    private Scanner scanner = new Scanner(System.in);
    /**
     * The File selections live here, not in this class; its getters, not the display strings
     * below, decide whether options 4 and 5 of the main menu are accepted.
     */
    private Atualizador atualizador = new Atualizador();

    /**
     * Display copies of the selections; an empty string means the user cleared that choice.
     */
    private String caminhoFrontNovo;
    private String caminhoBackNovo;
    private String caminhoDestinoNovo;

    /**
     * Set only when carregarArquivosAtualizacao found an archive by itself; this class never sets
     * them back to false, so after that the matching menu option stays refused.
     */
    private boolean bloquearFrontNovo = false;
    private boolean bloquearBackNovo = false;

    //front-end
    private String urlTramitacaoProcesso;
    /**
     * Shown until lerConfig replaces it with the value read from the installed front-end archive.
     */
    private String urlContaFrontend = "http://servico.example:7474/conta";
    private String codEntidade;

    //back-end
    private String bdSenha;
    /**
     * The Scp fields describe a second database, handled apart from the main one; all of these
     * stay null until lerConfig or a prompt fills them.
     */
    private String bdTipo;
    private String bdUrl;
    private String bdUsuario;
    private String bdSenhaScp;
    private String bdTipoScp;
    private String bdUrlScp;
    private String bdUsuarioScp;
    private String urlBackendConta = "http://servico.example:7474";
    private String urlFrontendConta = "http://servico.example:7474/conta";

    /**
     * Main menu; erro is shown centred in the header, so callers pass an empty string for no
     * message or a status text such as the completion notice after an update.
     */
    public void abaEscolhaArquivos(String erro) {

        // Automatic loading runs only while all three selections are null, which is on first entry
        // or after every selection has been cleared with 0.
        if (atualizador.getFrontNovo() == null && atualizador.getBackNovo() == null && atualizador.getDestinoAtualizacao() == null) {
            atualizador.carregarArquivosAtualizacao();
            if (atualizador.getFrontNovo() != null) {
                // Only the archive name is shown, because carregarArquivosAtualizacao chose the
                // file itself and this class does not receive its path.
                caminhoFrontNovo = "tramitacaoProcesso.war";
                bloquearFrontNovo = true;
            }
            if (atualizador.getBackNovo() != null) {
                caminhoBackNovo = "tramitacaoProcessoBackend.war";
                bloquearBackNovo = true;
            }
        }

        // Runs on every visit, so any values typed in the configuration screens are replaced by
        // those stored in the destination's archives once this menu is drawn again.
        this.lerConfig();

        this.clearConsole(erro);

        if (bloquearFrontNovo) {
            this.montarOpcaoTela("1 - Caminho do novo front-end (bloqueado)");
        } else {
            this.montarOpcaoTela("1 - Caminho do novo front-end");
        }
        if (caminhoFrontNovo != null && !caminhoFrontNovo.trim().isEmpty()) {
            this.montarMensagemTela(caminhoFrontNovo);
        }
        if (bloquearBackNovo) {
            this.montarOpcaoTela("2 - Caminho do novo back-end (bloqueado)");
        } else {
            this.montarOpcaoTela("2 - Caminho do novo back-end");
        }
        if (caminhoBackNovo != null && !caminhoBackNovo.trim().isEmpty()) {
            this.montarMensagemTela(caminhoBackNovo);
        }
        this.montarOpcaoTela("3 - Caminho onde será atualizado");
        if (caminhoDestinoNovo != null && !caminhoDestinoNovo.trim().isEmpty()) {
            this.montarMensagemTela(caminhoDestinoNovo);
        }
        // Whether options 4 and 5 are shown depends on the display strings, while whether they are
        // accepted below depends on the File objects held by atualizador.
        if (caminhoFrontNovo != null && !caminhoFrontNovo.trim().isEmpty()
                && caminhoDestinoNovo != null && !caminhoDestinoNovo.trim().isEmpty()) {
            this.montarOpcaoTela("4 - Configurar/Atualizar front-end");
        }
        if (caminhoBackNovo != null && !caminhoBackNovo.trim().isEmpty()
                && caminhoDestinoNovo != null && !caminhoDestinoNovo.trim().isEmpty()) {
            this.montarOpcaoTela("5 - Configurar/Atualizar back-end");
        }

        this.montarOpcaoTela("0 - Para sair");
        this.montarBaseTela();

        String choice = scanner.next();

        // A blocked or hidden option is not matched here and falls through to the final branch,
        // which redraws this menu with "Opção inválida".
        if ("1".equals(choice) && !bloquearFrontNovo) {
            this.abaEscolhaArquivoFront("");
        } else if ("2".equals(choice) && !bloquearBackNovo) {
            this.abaEscolhaArquivoBack("");
        } else if ("3".equals(choice)) {
            this.abaEscolhaArquivoDestino("");
        } else if ("4".equals(choice) && atualizador.getFrontNovo() != null && atualizador.getDestinoAtualizacao() != null) {
            this.abaConfiguracaoFront("");
        } else if ("5".equals(choice) && atualizador.getBackNovo() != null && atualizador.getDestinoAtualizacao() != null) {
            this.abaConfiguracaoBack("");
        } else if ("0".equals(choice)) {
            // The terminal reset escape clears the screen; returning from here unwinds the whole
            // chain of nested screen calls.
            System.out.print("\033c");
        } else {
            this.abaEscolhaArquivos("Opção inválida");
        }
    }

    /**
     * Prints the escape sequence ESC c, which resets terminals that follow VT100 conventions, then
     * the title row and erro centred between blank framed rows. Any exception while printing is
     * ignored.
     */
    private void clearConsole(String erro) {
        try {
            System.out.print("\033c");
            System.out.println("# # # # # # # # Atualizador Tramitação de Processos  # # # # # # # #");
            System.out.println("#                                                                  #");
            this.montarMensagemTela(erro);
            System.out.println("#                                                                  #");
        } catch (Exception ex) {

        }
    }

    /**
     * Centres the text in the 66 inner columns. For "Aguarde" (7 chars) resto is 59, giving 29
     * spaces on each side plus one more for the odd remainder: 1 + 29 + 7 + 29 + 1 + 1 = 68. Text
     * longer than 66 makes resto negative, so no padding is added and the row is wider than the
     * frame. A null or blank message prints an empty framed row.
     */
    private void montarMensagemTela(String mensagem) {
        if (mensagem != null && !mensagem.trim().isEmpty()) {
            int resto = 66 - mensagem.length();
            String linhaTela = "#";
            for (int index = 0; index < (resto / 2); index++) {
                linhaTela += " ";
            }
            linhaTela += mensagem;
            for (int index = 0; index < (resto / 2); index++) {
                linhaTela += " ";
            }
            if ((resto % 2) > 0) {
                linhaTela += " ";
            }
            linhaTela += "#";
            System.out.println(linhaTela);
        } else {
            System.out.println("#                                                                  #");
        }
    }

    /**
     * Left-aligns an option after "#   " and pads to 67 characters before the closing '#'. For "0
     * - Para sair", the prefix makes 17 characters, 50 spaces bring it to 67, and the '#' makes
     * 68. Longer text gets no padding.
     */
    private void montarOpcaoTela(String opcao) {
        String linhaTela = "#   " + opcao;
        for (int index = linhaTela.length(); index < 67; index++) {
            linhaTela += " ";
        }
        linhaTela += "#";
        System.out.println(linhaTela);
    }

    /**
     * Closes every screen with two blank rows and a dotted bottom border; the prompt token is read
     * right after it.
     */
    private void montarBaseTela() {
        System.out.println("#                                                                  #");
        System.out.println("#                                                                  #");
        System.out.println("# # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # ");
    }

    /**
     * Front-end source screen: type a path, search the whole disk by archive name, or go back.
     * Going back clears both the display path and the File.
     */
    private void abaEscolhaArquivoFront(String erro) {
        this.clearConsole(erro);
        this.montarOpcaoTela("1 - Digitar caminho inteiro");
        this.montarOpcaoTela("2 - Escolher caminho (demorado)");
        this.montarOpcaoTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();

        switch (choice) {
            case "1":
                this.caminhoFront("");
                break;
            case "2":
                this.buscarArquivoFrontPorNome("tramitacaoProcesso.war", "");
                break;
            case "0":
                caminhoFrontNovo = "";
                atualizador.setFrontNovo(null);
                this.abaEscolhaArquivos("");
                break;
            default:
                this.abaEscolhaArquivoFront("Opção inválida");
                break;
        }
    }

    /**
     * Shows "Aguarde" while find runs, then lists each result numbered from 1, with 0 used for
     * going back. The chosen number indexes the list directly.
     */
    private void buscarArquivoFrontPorNome(String palavra, String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Aguarde");
        this.montarBaseTela();

        List<String> lista = this.executeCommand(palavra);

        this.clearConsole(erro);
        int index = 1;
        for (String caminho : lista) {
            this.montarMensagemTela(index++ + " - " + caminho);
        }
        this.montarMensagemTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();

        // Non-numeric input, such as "abc", becomes -1 and is handled as an invalid option.
        int opcao = -1;
        try {
            opcao = Integer.parseInt(choice);
        } catch (Exception ex) {
            opcao = -1;
        }

        // Accepts 0 through lista.size(). With three results, inputs 1 to 3 map to list indexes 0
        // to 2, and 4 is rejected.
        if (opcao >= 0 && opcao <= lista.size()) {
            if (opcao == 0) {
                caminhoFrontNovo = "";
                atualizador.setFrontNovo(null);
                this.abaEscolhaArquivoFront("");
            } else {
                // The path is taken as find reported it, without a further existence check.
                caminhoFrontNovo = lista.get(opcao - 1);
                atualizador.setFrontNovo(new File(caminhoFrontNovo));
                if (atualizador.getFrontNovo() == null) {
                    this.buscarArquivoFrontPorNome(palavra, "Arquivo não encontrado");
                } else {
                    this.abaEscolhaArquivos("");
                }
            }
        } else {
            // An invalid choice clears the selection and calls this method again, which runs the
            // full find search again before redrawing.
            caminhoFrontNovo = "";
            atualizador.setFrontNovo(null);
            this.buscarArquivoFrontPorNome(palavra, "Opção inválida");
        }
    }

    /**
     * Same flow as the front-end source screen, but for the back-end archive and its own fields.
     */
    private void abaEscolhaArquivoBack(String erro) {
        this.clearConsole(erro);
        this.montarOpcaoTela("1 - Digitar caminho inteiro");
        this.montarOpcaoTela("2 - Escolher caminho (demorado)");
        this.montarOpcaoTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();

        switch (choice) {
            case "1":
                this.caminhoBack("");
                break;
            case "2":
                this.buscarArquivoBackPorNome("tramitacaoProcessoBackend.war", "");
                break;
            case "0":
                caminhoBackNovo = "";
                atualizador.setBackNovo(null);
                this.abaEscolhaArquivos("");
                break;
            default:
                this.abaEscolhaArquivoBack("Opção inválida");
                break;
        }
    }

    /**
     * Mirrors buscarArquivoFrontPorNome for the back-end archive: numbering from 1, 0 to go back,
     * and a fresh search after an invalid choice.
     */
    private void buscarArquivoBackPorNome(String palavra, String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Aguarde");
        this.montarBaseTela();

        List<String> lista = this.executeCommand(palavra);

        this.clearConsole(erro);
        int index = 1;
        for (String caminho : lista) {
            this.montarMensagemTela(index++ + " - " + caminho);
        }
        this.montarMensagemTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();

        int opcao = -1;
        try {
            opcao = Integer.parseInt(choice);
        } catch (Exception ex) {
            opcao = -1;
        }

        if (opcao >= 0 && opcao <= lista.size()) {
            if (opcao == 0) {
                caminhoBackNovo = "";
                atualizador.setBackNovo(null);
                this.abaEscolhaArquivoBack("");
            } else {
                caminhoBackNovo = lista.get(opcao - 1);
                atualizador.setBackNovo(new File(caminhoBackNovo));
                if (atualizador.getBackNovo() == null) {
                    this.buscarArquivoBackPorNome(palavra, "Arquivo não encontrado");
                } else {
                    this.abaEscolhaArquivos("");
                }
            }
        } else {
            caminhoBackNovo = "";
            atualizador.setBackNovo(null);
            this.buscarArquivoBackPorNome(palavra, "Opção inválida");
        }
    }

    /**
     * Destination screen; choice 2 searches for directories named webapps, the one name
     * executeCommand does not filter out.
     */
    private void abaEscolhaArquivoDestino(String erro) {
        this.clearConsole(erro);
        this.montarOpcaoTela("1 - Digitar caminho inteiro");
        this.montarOpcaoTela("2 - Escolher caminho (demorado)");
        this.montarOpcaoTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();

        switch (choice) {
            case "1":
                this.caminhoDestino("");
                break;
            case "2":
                this.buscarArquivoDestinoPorNome("webapps", "");
                break;
            case "0":
                caminhoDestinoNovo = "";
                atualizador.setDestinoAtualizacao(null);
                this.abaEscolhaArquivos("");
                break;
            default:
                this.abaEscolhaArquivoDestino("Opção inválida");
                break;
        }
    }

    /**
     * Mirrors the other search screens, but stores the chosen entry as the destination directory
     * that lerConfig and the update actions build on.
     */
    private void buscarArquivoDestinoPorNome(String palavra, String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Aguarde");
        this.montarBaseTela();

        List<String> lista = this.executeCommand(palavra);

        this.clearConsole(erro);
        int index = 1;
        for (String caminho : lista) {
            this.montarMensagemTela(index++ + " - " + caminho);
        }
        this.montarMensagemTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();

        int opcao = -1;
        try {
            opcao = Integer.parseInt(choice);
        } catch (Exception ex) {
            opcao = -1;
        }

        if (opcao >= 0 && opcao <= lista.size()) {
            if (opcao == 0) {
                caminhoDestinoNovo = "";
                atualizador.setDestinoAtualizacao(null);
                this.abaEscolhaArquivoDestino("");
            } else {
                caminhoDestinoNovo = lista.get(opcao - 1);
                atualizador.setDestinoAtualizacao(new File(caminhoDestinoNovo));
                if (atualizador.getDestinoAtualizacao() == null) {
                    this.buscarArquivoDestinoPorNome(palavra, "Arquivo não encontrado");
                } else {
                    this.abaEscolhaArquivos("");
                }
            }
        } else {
            caminhoDestinoNovo = "";
            atualizador.setDestinoAtualizacao(null);
            this.buscarArquivoDestinoPorNome(palavra, "Opção inválida");
        }
    }

    /**
     * Front-end configuration. Option 2 is display-only and falls to the default branch if typed;
     * option 3 is shown and accepted only while both URLs are non-blank.
     */
    private void abaConfiguracaoFront(String erro) {
        this.clearConsole(erro);
        this.montarOpcaoTela("1 - Alterar URL Tramitação de processos Back-end");
        if (urlTramitacaoProcesso != null && !urlTramitacaoProcesso.trim().isEmpty()) {
            this.montarMensagemTela(urlTramitacaoProcesso);
        }
        this.montarOpcaoTela("2 - URL Conta Front-end (não é possível alterar)");
        this.montarMensagemTela(urlContaFrontend);
        // codEntidade is not part of this check, so "3" can be offered while
        // acaoBotaoAtualizarFront still refuses the update because that value, filled only by
        // lerConfig, is blank.
        if (urlTramitacaoProcesso != null && !urlTramitacaoProcesso.trim().isEmpty()
                && urlContaFrontend != null && !urlContaFrontend.trim().isEmpty()) {
            this.montarOpcaoTela("3 - Atualizar");
        }
        this.montarOpcaoTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();
        // Evaluated again after the input, on the same unchanged fields, so the accepted choices
        // match the menu that was just drawn.
        if (urlTramitacaoProcesso != null && !urlTramitacaoProcesso.trim().isEmpty()
                && urlContaFrontend != null && !urlContaFrontend.trim().isEmpty()) {
            switch (choice) {
                case "1":
                    this.urlTramitacaoProcessoBack("");
                    break;
                case "3":
                    this.acaoBotaoAtualizarFront();
                    break;
                case "0":
                    this.abaEscolhaArquivos("");
                    break;
                default:
                    this.abaConfiguracaoFront("Opção inválida");
                    break;
            }
        } else {
            switch (choice) {
                case "1":
                    this.urlTramitacaoProcessoBack("");
                    break;
                case "0":
                    this.abaEscolhaArquivos("");
                    break;
                default:
                    this.abaConfiguracaoFront("Opção inválida");
                    break;
            }
        }
    }

    /**
     * Back-end configuration with ten values. Options 9 and 10 are display-only, and option 11 is
     * shown and accepted only when all ten are non-blank.
     */
    private void abaConfiguracaoBack(String erro) {
        this.clearConsole(erro);
        this.montarOpcaoTela("1 - Url de conexão ao banco de dados");
        if (bdUrl != null && !bdUrl.trim().isEmpty()) {
            this.montarMensagemTela(bdUrl);
        }
        this.montarOpcaoTela("2 - Senha do banco de dados");
        if (bdSenha != null && !bdSenha.trim().isEmpty()) {
            this.montarMensagemTela(bdSenha);
        }
        this.montarOpcaoTela("3 - Usuário do banco de dados");
        if (bdUsuario != null && !bdUsuario.trim().isEmpty()) {
            this.montarMensagemTela(bdUsuario);
        }
        this.montarOpcaoTela("4 - Tipo do banco de dados");
        // No null check is needed here, because montarMensagemTela prints an empty framed row for
        // null.
        this.montarMensagemTela(bdTipo);

        this.montarOpcaoTela("5 - Url de conexão ao BD do SCP");
        if (bdUrlScp != null && !bdUrlScp.trim().isEmpty()) {
            this.montarMensagemTela(bdUrlScp);
        }
        this.montarOpcaoTela("6 - Senha do BD do SCP");
        if (bdSenhaScp != null && !bdSenhaScp.trim().isEmpty()) {
            this.montarMensagemTela(bdSenhaScp);
        }
        this.montarOpcaoTela("7 - Usuário do BD do SCP");
        if (bdUsuarioScp != null && !bdUsuarioScp.trim().isEmpty()) {
            this.montarMensagemTela(bdUsuarioScp);
        }
        this.montarOpcaoTela("8 - Tipo do BD do SCP");
        this.montarMensagemTela(bdTipoScp);

        this.montarOpcaoTela("9 - Url do back-end do conta (não é possível alterar)");
        this.montarMensagemTela(urlBackendConta);
        this.montarOpcaoTela("10 - Url do front-end do conta (não é possível alterar)");
        this.montarMensagemTela(urlFrontendConta);

        if (bdUrl != null && !bdUrl.trim().isEmpty()
                && bdUrlScp != null && !bdUrlScp.trim().isEmpty()
                && bdSenha != null && !bdSenha.trim().isEmpty()
                && bdSenhaScp != null && !bdSenhaScp.trim().isEmpty()
                && bdUsuario != null && !bdUsuario.trim().isEmpty()
                && bdUsuarioScp != null && !bdUsuarioScp.trim().isEmpty()
                && bdTipo != null && !bdTipo.trim().isEmpty()
                && bdTipoScp != null && !bdTipoScp.trim().isEmpty()
                && urlBackendConta != null && !urlBackendConta.trim().isEmpty()
                && urlFrontendConta != null && !urlFrontendConta.trim().isEmpty()) {
            this.montarOpcaoTela("11 - Atualizar");
        }
        this.montarOpcaoTela("0 - Voltar");
        this.montarBaseTela();

        String choice = scanner.next();

        // The two switches differ only in case "11"; any other input that is not listed redraws
        // this screen with "Opção inválida".
        if (bdUrl != null && !bdUrl.trim().isEmpty()
                && bdUrlScp != null && !bdUrlScp.trim().isEmpty()
                && bdSenha != null && !bdSenha.trim().isEmpty()
                && bdSenhaScp != null && !bdSenhaScp.trim().isEmpty()
                && bdUsuario != null && !bdUsuario.trim().isEmpty()
                && bdUsuarioScp != null && !bdUsuarioScp.trim().isEmpty()
                && bdTipo != null && !bdTipo.trim().isEmpty()
                && bdTipoScp != null && !bdTipoScp.trim().isEmpty()
                && urlBackendConta != null && !urlBackendConta.trim().isEmpty()
                && urlFrontendConta != null && !urlFrontendConta.trim().isEmpty()) {
            switch (choice) {
                case "1":
                    this.bdUrlBanco("");
                    break;
                case "2":
                    this.bdSenhaBanco("");
                    break;
                case "3":
                    this.bdUsuarioBanco("");
                    break;
                case "4":
                    this.bdTipoBanco("");
                    break;
                case "5":
                    this.bdUrlBancoScp("");
                    break;
                case "6":
                    this.bdSenhaBancoScp("");
                    break;
                case "7":
                    this.bdUsuarioBancoScp("");
                    break;
                case "8":
                    this.bdTipoBancoScp("");
                    break;
                case "11":
                    this.acaoBotaoAtualizarBack();
                    break;
                case "0":
                    this.abaEscolhaArquivos("");
                    break;
                default:
                    this.abaConfiguracaoBack("Opção inválida");
                    break;
            }
        } else {
            switch (choice) {
                case "1":
                    this.bdUrlBanco("");
                    break;
                case "2":
                    this.bdSenhaBanco("");
                    break;
                case "3":
                    this.bdUsuarioBanco("");
                    break;
                case "4":
                    this.bdTipoBanco("");
                    break;
                case "5":
                    this.bdUrlBancoScp("");
                    break;
                case "6":
                    this.bdSenhaBancoScp("");
                    break;
                case "7":
                    this.bdUsuarioBancoScp("");
                    break;
                case "8":
                    this.bdTipoBancoScp("");
                    break;
                case "0":
                    this.abaEscolhaArquivos("");
                    break;
                default:
                    this.abaConfiguracaoBack("Opção inválida");
                    break;
            }
        }
    }

    /**
     * Only the two listed database types can be set, and there is no way back without choosing
     * one; any other input redraws this screen.
     */
    private void bdTipoBanco(String erro) {
        this.clearConsole(erro);
        this.montarOpcaoTela("1 - POSTGRESQL");
        this.montarOpcaoTela("2 - ORACLE");
        this.montarBaseTela();
        String choice = scanner.next();
        switch (choice) {
            case "1":
                bdTipo = "POSTGRESQL";
                this.abaConfiguracaoBack("");
                break;
            case "2":
                bdTipo = "ORACLE";
                this.abaConfiguracaoBack("");
                break;
            default:
                this.bdTipoBanco("Opção inválida");
                break;
        }
    }

    /**
     * The second database offers FIREBIRD instead of POSTGRESQL; otherwise it follows bdTipoBanco.
     */
    private void bdTipoBancoScp(String erro) {
        this.clearConsole(erro);
        this.montarOpcaoTela("1 - FIREBIRD");
        this.montarOpcaoTela("2 - ORACLE");
        this.montarBaseTela();
        String choice = scanner.next();
        switch (choice) {
            case "1":
                bdTipoScp = "FIREBIRD";
                this.abaConfiguracaoBack("");
                break;
            case "2":
                bdTipoScp = "ORACLE";
                this.abaConfiguracaoBack("");
                break;
            default:
                this.bdTipoBancoScp("Opção inválida");
                break;
        }
    }

    /**
     * Accepts either the archive path or its directory. "/opt/novo" becomes
     * "/opt/novo/tramitacaoProcesso.war", while a path already ending in that name is kept as it
     * is.
     */
    private void caminhoFront(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite o caminho do arquivo tramitacaoProcesso.war");
        this.montarBaseTela();
        String caminho = scanner.next();
        if (caminho != null) {
            if (caminho.endsWith("tramitacaoProcesso.war")) {
                caminhoFrontNovo = caminho;
                atualizador.setFrontNovo(new File(caminho));
            } else {
                caminhoFrontNovo = caminho + "/tramitacaoProcesso.war";
                atualizador.setFrontNovo(new File(caminho, "tramitacaoProcesso.war"));
            }
            // A missing file redraws this prompt with "Arquivo não encontrado" and keeps the
            // nonexistent File on atualizador until another path is typed.
            if (!atualizador.getFrontNovo().exists()) {
                this.caminhoFront("Arquivo não encontrado");
            } else {
                this.abaEscolhaArquivos("");
            }
        } else {
            caminhoFrontNovo = "";
            atualizador.setFrontNovo(null);
            this.abaEscolhaArquivoFront("");
        }
    }

    /**
     * Same as caminhoFront, with tramitacaoProcessoBackend.war as the archive name that is added
     * or kept.
     */
    private void caminhoBack(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite o caminho do arquivo tramitacaoProcessoBackend.war");
        this.montarBaseTela();
        String caminho = scanner.next();
        if (caminho != null) {
            if (caminho.endsWith("tramitacaoProcessoBackend.war")) {
                caminhoBackNovo = caminho;
                atualizador.setBackNovo(new File(caminho));
            } else {
                caminhoBackNovo = caminho + "/tramitacaoProcessoBackend.war";
                atualizador.setBackNovo(new File(caminho, "tramitacaoProcessoBackend.war"));
            }
            if (!atualizador.getBackNovo().exists()) {
                this.caminhoBack("Arquivo não encontrado");
            } else {
                this.abaEscolhaArquivos("");
            }
        } else {
            caminhoBackNovo = "";
            atualizador.setBackNovo(null);
            this.abaEscolhaArquivoBack("");
        }
    }

    /**
     * Only a path ending in "webapps" is stored; "/srv/tomcat/webapps" is accepted, "/srv/tomcat"
     * is not. Rejected input leaves any earlier destination in place, and existence on disk is not
     * checked.
     */
    private void caminhoDestino(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite o caminho do diretório de destino");
        this.montarBaseTela();
        String caminho = scanner.next();
        if (caminho != null) {
            if (caminho.endsWith("webapps")) {
                caminhoDestinoNovo = caminho;
                atualizador.setDestinoAtualizacao(new File(caminho));
            }
            // The retry happens only while no destination has ever been set, so a rejected path
            // typed after an earlier valid one goes back to the main menu with the previous
            // destination.
            if (atualizador.getDestinoAtualizacao() == null) {
                this.caminhoDestino("Arquivo não encontrado");
            } else {
                this.abaEscolhaArquivos("");
            }
        } else {
            caminhoDestinoNovo = "";
            atualizador.setDestinoAtualizacao(null);
            this.abaEscolhaArquivoDestino("");
        }
    }

    /**
     * Runs find over the whole filesystem from the root through bash and waits until its output
     * ends, which can take long on large disks. The result is every matching path, one per line.
     */
    private List<String> executeCommand(String palavra) {
        List<String> lista = new ArrayList<>();
        List<String> commands = new ArrayList<>();
        commands.add("/bin/bash");
        commands.add("-c");
        commands.add("find / -name " + palavra);
        try {
            ProcessBuilder p = new ProcessBuilder(commands);
            // find's error lines, such as unreadable directories, are discarded: left unread, they
            // would fill the pipe and block the search. Only standard output is listed.
            p.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = p.start();
            try (InputStream is = process.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);) {
                String line;

                // ignora resultados dentro de webapps, exceto quando a busca é pelo próprio webapps
                while ((line = br.readLine()) != null) {
                    if (palavra.equals("webapps") || !line.contains("webapps")) {
                        lista.add(line);
                    }
                }
            }

        } catch (IOException ioe) {
            // On failure only the message is printed, and the lines gathered so far, possibly
            // none, are returned; the caller then lists only "0 - Voltar".
            System.out.println(ioe.getMessage());
        }

        return lista;
    }

    /**
     * Does nothing without a destination. Otherwise it reads both currently installed archives
     * through atualizador and overwrites every configuration field, including the defaults set at
     * declaration, with the values returned.
     */
    private void lerConfig() {

        if (atualizador.getDestinoAtualizacao() != null) {
            File frontAtual = new File(atualizador.getDestinoAtualizacao(), "tramitacaoProcesso.war");
            DadosFront dadosFront = atualizador.lerConfigFront(frontAtual);
            urlTramitacaoProcesso = dadosFront.getUrlTramitacaoProcesso();
            urlContaFrontend = dadosFront.getUrlContaFrontend();
            codEntidade = dadosFront.getCodEntidade();

            File backAtual = new File(atualizador.getDestinoAtualizacao(), "tramitacaoProcessoBackend.war");
            DadosBack dadosBack = atualizador.lerConfigBack(backAtual);
            bdSenha = dadosBack.getBdSenha();
            bdTipo = dadosBack.getBdTipo();
            bdUrl = dadosBack.getBdUrl();
            bdUsuario = dadosBack.getBdUsuario();
            bdSenhaScp = dadosBack.getBdSenhaScp();
            bdTipoScp = dadosBack.getBdTipoScp();
            bdUrlScp = dadosBack.getBdUrlScp();
            bdUsuarioScp = dadosBack.getBdUsuarioScp();
            urlBackendConta = dadosBack.getUrlBackendConta();
            urlFrontendConta = dadosBack.getUrlFrontendConta();
        }
    }

    /**
     * Any token is stored without checking its format, then the front-end configuration screen is
     * shown again.
     */
    private void urlTramitacaoProcessoBack(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite a url do Tramitação de processos back-end");
        this.montarBaseTela();
        String url = scanner.next();
        if (url != null) {
            urlTramitacaoProcesso = url;
        } else {
            urlTramitacaoProcesso = null;
        }
        this.abaConfiguracaoFront("");
    }

    /**
     * Requires the two URLs and codEntidade. atualizarWarFrontDestino runs before
     * atualizarConfigWarFront, and the main menu shown afterwards re-reads the configuration
     * through lerConfig.
     */
    private void acaoBotaoAtualizarFront() {
        if (urlTramitacaoProcesso != null && !urlTramitacaoProcesso.trim().isEmpty()
                && urlContaFrontend != null && !urlContaFrontend.trim().isEmpty()
                && codEntidade != null && !codEntidade.trim().isEmpty()) {
            atualizador.atualizarWarFrontDestino();
            DadosFront dadosFront = new DadosFront(urlTramitacaoProcesso, urlContaFrontend, codEntidade);
            atualizador.atualizarConfigWarFront(dadosFront);
            this.abaEscolhaArquivos("Atualização do front-end foi concluída.");
        } else {
            this.abaConfiguracaoFront("Todos os campos são obrigatórios.");
        }
    }

    /**
     * The two sample JDBC URLs only show the expected format for each database type; the typed
     * token is stored as it is.
     */
    private void bdUrlBanco(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite a url de conexão ao banco de dados");
        this.montarMensagemTela("");
        this.montarMensagemTela("POSTGRESQL");
        this.montarMensagemTela("jdbc:postgresql://localhost:5432/tramitacaoprocesso");
        this.montarMensagemTela("");
        this.montarMensagemTela("ORACLE");
        this.montarMensagemTela("jdbc:oracle:thin:@localhost:1521:tramitacaoprocesso");
        this.montarBaseTela();
        String url = scanner.next();
        if (url != null) {
            bdUrl = url;
        } else {
            bdUrl = null;
        }
        this.abaConfiguracaoBack("");
    }

    /**
     * Same as bdUrlBanco for the second database, with a Firebird sample in place of PostgreSQL.
     */
    private void bdUrlBancoScp(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite a url de conexão ao banco de dados");
        this.montarMensagemTela("");
        this.montarMensagemTela("FIREBIRD");
        this.montarMensagemTela("jdbc:firebirdsql:localhost/3050:C:/dados/Firebird/1/BANCO.FDB");
        this.montarMensagemTela("");
        this.montarMensagemTela("ORACLE");
        this.montarMensagemTela("jdbc:oracle:thin:@localhost:1521:tramitacaoprocesso");
        this.montarBaseTela();
        String url = scanner.next();
        if (url != null) {
            bdUrlScp = url;
        } else {
            bdUrlScp = null;
        }
        this.abaConfiguracaoBack("");
    }

    /**
     * Stores the token as the main database password and returns to the back-end configuration
     * screen.
     */
    private void bdSenhaBanco(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite a senha do banco de dados");
        this.montarBaseTela();
        String senha = scanner.next();
        if (senha != null) {
            bdSenha = senha;
        } else {
            bdSenha = null;
        }
        this.abaConfiguracaoBack("");
    }

    /**
     * Same as bdSenhaBanco, for the second database.
     */
    private void bdSenhaBancoScp(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite a senha do banco de dados");
        this.montarBaseTela();
        String senha = scanner.next();
        if (senha != null) {
            bdSenhaScp = senha;
        } else {
            bdSenhaScp = null;
        }
        this.abaConfiguracaoBack("");
    }

    /**
     * Stores the token as the main database user and returns to the back-end configuration screen.
     */
    private void bdUsuarioBanco(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite o usuário do banco de dados");
        this.montarBaseTela();
        String usuario = scanner.next();
        if (usuario != null) {
            bdUsuario = usuario;
        } else {
            bdUsuario = null;
        }
        this.abaConfiguracaoBack("");
    }

    /**
     * Same as bdUsuarioBanco, for the second database.
     */
    private void bdUsuarioBancoScp(String erro) {
        this.clearConsole(erro);
        this.montarMensagemTela("Digite o usuário do banco de dados");
        this.montarBaseTela();
        String usuario = scanner.next();
        if (usuario != null) {
            bdUsuarioScp = usuario;
        } else {
            bdUsuarioScp = null;
        }
        this.abaConfiguracaoBack("");
    }

    /**
     * Runs four steps in order: the main database update, the second database update, copying the
     * back-end archive, and writing its configuration. An exception at any step stops the later
     * ones and shows its message in the configuration header, while steps already done are not
     * undone here.
     */
    private void acaoBotaoAtualizarBack() {
        if (bdUrl != null && !bdUrl.trim().isEmpty()
                && bdSenha != null && !bdSenha.trim().isEmpty()
                && bdUsuario != null && !bdUsuario.trim().isEmpty()
                && bdTipo != null && !bdTipo.trim().isEmpty()
                && urlBackendConta != null && !urlBackendConta.trim().isEmpty()
                && bdUrlScp != null && !bdUrlScp.trim().isEmpty()
                && bdSenhaScp != null && !bdSenhaScp.trim().isEmpty()
                && bdUsuarioScp != null && !bdUsuarioScp.trim().isEmpty()
                && bdTipoScp != null && !bdTipoScp.trim().isEmpty()
                && urlFrontendConta != null && !urlFrontendConta.trim().isEmpty()) {
            try {
                new ConexaoUtil().processarAtualizacaoBanco(bdUsuario, bdSenha, bdUrl, bdTipo);
                new ConexaoUtil().processarAtualizacaoBancoScp(bdUsuarioScp, bdSenhaScp, bdUrlScp, bdTipoScp);
                atualizador.atualizarWarBackDestino();
                // The constructor takes the values in pairs (URLs, users, passwords, types)
                // followed by the two conta URLs, an order that differs from the field
                // declarations; keep it when editing.
                DadosBack dadosBack = new DadosBack(bdUrl, bdUrlScp, bdUsuario, bdUsuarioScp, bdSenha, bdSenhaScp, bdTipo, bdTipoScp, urlBackendConta, urlFrontendConta);
                atualizador.atualizarConfigWarBack(dadosBack);
                this.abaEscolhaArquivos("Atualização do back-end foi concluída.");
            } catch (Exception e) {
                this.abaConfiguracaoBack(e.getMessage());
            }
        } else {
            this.abaConfiguracaoBack("Todos os campos são obrigatórios.");
        }
    }
}
