/*
 * Runs Conexao against a live database through the example entities, checking audit fields,
 * field-by-field change logs, JPQL and native queries, transactions, the second database and
 * dialect choice. Every test acts as user 7. The gravar helper opens a fresh Conexao for each
 * committed transaction, so every later read comes from stored data. The log helper reads LogCampo
 * rows back as "ACAO campo: antes -> depois" strings. Log classes are registered once before all
 * tests, and the one test that unregisters them restores them in its finally block.
 */
package br.com.seltebex.dao;

import static org.junit.jupiter.api.Assertions.*;

import br.com.seltebex.dao.log.LogInstanciador;
import br.com.seltebex.exemplo.Categoria;
import br.com.seltebex.exemplo.Exemplo;
import br.com.seltebex.exemplo.ItemPedido;
import br.com.seltebex.exemplo.ItemPedidoPk;
import br.com.seltebex.exemplo.LogCampo;
import br.com.seltebex.exemplo.Produto;
import br.com.seltebex.exemplo.Usuario;
import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;

import jakarta.persistence.NonUniqueResultException;

import java.security.InvalidParameterException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A Conexao como o back-end a usa, com as entidades do exemplo, no banco do config.properties de
 * teste (PostgreSQL em 127.0.0.1:5432, banco test; o segundo banco é o root).
 */
class ConexaoTest {

    /**
     * User with id 7, which the tests expect to find in the creator, updater and deleter columns.
     */
    private static final Usuario USUARIO = new Usuario(7L);

    /**
     * Conexao needs the log classes registered before it writes any update or delete, so this runs
     * once before every test.
     */
    @BeforeAll
    static void registrarLog() {
        Exemplo.registrarClassesDeLog();
    }

    /** Grava numa transação própria e devolve o que a ação devolver. */
    private static <T> T gravar(Function<Conexao, T> acao) {
        // Try-with-resources closes the Conexao even when acao throws, and the commit is reached
        // only if acao returns normally.
        try (Conexao conexao = new Conexao(USUARIO)) {
            conexao.beginTransaction();
            final T retorno = acao.apply(conexao);
            conexao.commitTransaction();
            return retorno;
        }
    }

    /** Campos logados da chave, na ordem em que foram gravados. */
    private static List<String> log(String tabela, Object chave) {
        try (Conexao conexao = new Conexao(USUARIO)) {
            // The key is matched as text through String.valueOf, because valorChavePrimaria is a
            // string column; a composite key is passed already joined, e.g. "41|3".
            final List<LogCampo> campos = conexao.buscar(new ConsultaComParametros()
                    .concatenar("FROM LogCampo c WHERE c.log.nomeTabela = :tabela AND c.log.valorChavePrimaria = :chave ORDER BY c.id")
                    .adicionarParametro("tabela", tabela).adicionarParametro("chave", String.valueOf(chave)));
            // Removes " TABELA chave" from each toString, e.g. "ALTERACAO PRODUTO 12 quantidade: 3
            // -> 5" becomes "ALTERACAO quantidade: 3 -> 5".
            return campos.stream().map(c -> c.toString().replace(" " + tabela + " " + chave, ""))
                    .collect(Collectors.toList());
        }
    }

    /** Produto com a mesma categoria nas duas relações, cujas classes têm o mesmo campo id. */
    private static Produto novoProduto(String nome) {
        // The nested c.inserir runs first in the same transaction, so the Categoria has its
        // generated id before the Produto is inserted; quantity starts at 3, the value later tests
        // compare against.
        return gravar(c -> {
            final Produto produto = new Produto(nome, 3, c.inserir(new Categoria("categoria de " + nome)));
            produto.setSubcategoria(produto.getCategoria());
            return c.inserir(produto);
        });
    }

    /**
     * Expects inserir to fill creator, updater and both dates with user 7, and to write no field
     * log for an insert.
     */
    @Test
    void inserirPreencheCriadorEDatasSemLog() {
        final Categoria categoria = gravar(c -> c.inserir(new Categoria("inserida")));
        // inserirSemLogAtualizacao is still expected to set the creator.
        assertEquals(7L, gravar(c -> c.inserirSemLogAtualizacao(new Categoria("sem atualização"))).getIdUsuarioCriador());

        // Reads through a separate Conexao from the one that inserted.
        try (Conexao conexao = new Conexao(USUARIO)) {
            final Categoria lida = conexao.buscar(Categoria.class, categoria.getIdCategoria());
            assertEquals(7L, lida.getIdUsuarioCriador());
            assertEquals(7L, lida.getIdUsuarioAtualizador());
            assertNotNull(lida.getDataCriacao());
            assertNotNull(lida.getDataAtualizacao());
        }
        // An empty list, because inserts leave no LogCampo rows.
        assertEquals(List.of(), log("CATEGORIA", categoria.getIdCategoria()));
    }

    /**
     * One update that changes several fields must produce exactly one Log header and one LogCampo
     * row per logged field, with relations logged by the related id.
     */
    @Test
    void atualizarRegistraUmCampoPorAlteracaoEARelacaoPeloId() {
        final Produto produto = novoProduto("alterado");
        final Categoria outra = gravar(c -> c.inserir(new Categoria("outra")));

        gravar(c -> {
            final Produto lido = c.buscar(Produto.class, produto.getId());
            lido.setQuantidade(5);
            lido.setCategoria(outra);
            lido.setSubcategoria(outra);
            // dataCriacao changes too, but the exact three-item list below means it must not
            // appear in the log.
            lido.setDataCriacao(new Timestamp(0));
            return c.atualizar(lido);
        });

        // E.g. categories 4 and 9 give "4 -> 9" for both categoria and subcategoria.
        final String troca = produto.getCategoria().getIdCategoria() + " -> " + outra.getIdCategoria();
        // Sorted, because the order of fields within one update is not asserted.
        assertEquals(List.of("ALTERACAO categoria: " + troca, "ALTERACAO quantidade: 3 -> 5", "ALTERACAO subcategoria: " + troca),
                log("PRODUTO", produto.getId()).stream().sorted().collect(Collectors.toList()));
        try (Conexao conexao = new Conexao(USUARIO)) {
            // Exactly one header for this key: the insert wrote none and the update wrote one for
            // all its fields.
            assertEquals(1, conexao.buscar(new ConsultaComParametros().concatenar("FROM Log WHERE valorChavePrimaria = :chave")
                    .adicionarParametro("chave", produto.getId().toString())).size());
        }
        // atualizar on a new Categoria without an id is expected to store it and give it one.
        assertNotNull(gravar(c -> c.atualizar(new Categoria("nova por atualizar"))).getIdCategoria());
    }

    /**
     * On deletion each field is logged with its previous value and null as the new one.
     */
    @Test
    void excluirRegistraOsValoresAnteriores() {
        final Produto produto = novoProduto("excluido");

        gravar(c -> { c.excluir(produto); return null; });

        // containsAll lets other fields also appear; the failure message shows the actual log.
        assertTrue(log("PRODUTO", produto.getId()).containsAll(List.of("EXCLUSAO nome: excluido -> null",
                "EXCLUSAO quantidade: 3 -> null", "EXCLUSAO categoria: " + produto.getCategoria().getIdCategoria() + " -> null",
                "EXCLUSAO subcategoria: " + produto.getCategoria().getIdCategoria() + " -> null")), log("PRODUTO", produto.getId()).toString());
        // After the commit the row is gone, so buscar returns null.
        assertNull(gravar(c -> c.buscar(Produto.class, produto.getId())));
    }

    /**
     * Logical deletion is expected to set idUsuarioExcluidor and dataExclusao and log them as
     * EXCLUSAO_LOGICA; reverting clears both and is logged as an ordinary ALTERACAO.
     */
    @Test
    void exclusaoLogicaESuaReversaoSaoRegistradas() {
        final Produto produto = novoProduto("logico");

        gravar(c -> c.excluirLogicamente(c.buscar(Produto.class, produto.getId())));
        assertEquals(7L, gravar(c -> c.buscar(Produto.class, produto.getId())).getIdUsuarioExcluidor());
        gravar(c -> c.reverterExclusaoLogica(c.buscar(Produto.class, produto.getId())));

        assertNull(gravar(c -> c.buscar(Produto.class, produto.getId())).getDataExclusao());
        final List<String> log = log("PRODUTO", produto.getId());
        assertEquals(List.of("EXCLUSAO_LOGICA idUsuarioExcluidor: null -> 7", "ALTERACAO idUsuarioExcluidor: 7 -> null"),
                log.stream().filter(l -> l.contains("idUsuarioExcluidor")).collect(Collectors.toList()));
        // Two dataExclusao rows, one when it is set and one when it is cleared; their values are
        // not compared because they hold the current time.
        assertEquals(2, log.stream().filter(l -> l.contains("dataExclusao")).count(), log.toString());
    }

    @Test
    void consultasJpql() {
        final Categoria a = gravar(c -> c.inserir(new Categoria("jpql a")));
        gravar(c -> c.inserir(new Categoria("jpql b")));
        gravar(c -> c.inserir(new Categoria("jpql c")));
        // LIKE "jpql %" ordered by nome DESC yields c, b, a.
        final ConsultaComParametros porPrefixo = new ConsultaComParametros()
                .concatenar("FROM Categoria WHERE nome LIKE :prefixo ORDER BY nome DESC").adicionarParametro("prefixo", "jpql %");

        try (Conexao conexao = new Conexao(USUARIO)) {
            assertEquals("jpql a", conexao.buscar(Categoria.class, a.getIdCategoria()).getNome());
            assertEquals("jpql a", conexao.getReference(Categoria.class, a.getIdCategoria()).getNome());
            assertTrue(conexao.listar(Categoria.class).stream().anyMatch(c -> "jpql b".equals(c.getNome())));
            // Filtered by prefix because listar returns every Categoria in the table.
            assertEquals(List.of("jpql c", "jpql b", "jpql a"), nomes(conexao.listar(Categoria.class, "nome desc")).stream()
                    .filter(n -> n.startsWith("jpql ")).collect(Collectors.toList()));
            assertEquals(List.of("jpql c", "jpql b", "jpql a"), nomes(conexao.buscar(porPrefixo)));
            // Page 2 of size 2 over [c, b, a] skips two rows and leaves only "jpql a", so pages
            // count from 1.
            assertEquals(List.of("jpql a"), nomes(conexao.buscarPaginada(porPrefixo, 2, 2)));
            assertEquals("jpql c", conexao.<Categoria>buscarPrimeiroResultado(porPrefixo).getNome());
            assertEquals(a.getIdCategoria(), conexao.<Categoria>buscarResultadoUnico(new ConsultaComParametros()
                    .concatenar("FROM Categoria WHERE nome = :nome").adicionarParametro("nome", "jpql a")).getIdCategoria());
            // No match yields null rather than an exception.
            assertNull(conexao.buscarResultadoUnico(new ConsultaComParametros().concatenar("FROM Categoria WHERE nome = 'nenhuma'")));
            // Three matches make the unique lookup throw.
            assertThrows(NonUniqueResultException.class, () -> conexao.buscarResultadoUnico(porPrefixo));

            conexao.beginTransaction();
            conexao.executarHql(new ConsultaComParametros().concatenar("UPDATE Categoria SET nome = :novo WHERE nome = :nome")
                    .adicionarParametro("novo", "jpql z").adicionarParametro("nome", "jpql a"));
            conexao.commitTransaction();
            // A bulk update bypasses the entity manager, so it is cleared first; otherwise the
            // cached entity could still carry the old name.
            conexao.clearEntityManager();
            assertEquals("jpql z", conexao.buscar(Categoria.class, a.getIdCategoria()).getNome());
        }
    }

    /**
     * Keeps list order, so ordering assertions compare directly.
     */
    private static List<String> nomes(List<Categoria> categorias) {
        return categorias.stream().map(Categoria::getNome).collect(Collectors.toList());
    }

    @Test
    void consultasNativas() {
        final Produto produto = novoProduto("nativo");
        final ConsultaComParametros doProduto = new ConsultaComParametros()
                .concatenar("SELECT * FROM produto WHERE nome = :nome").adicionarParametro("nome", "nativo");

        try (Conexao conexao = new Conexao(USUARIO)) {
            // Mapped to Produto by class, while the untyped form below returns bare column values.
            assertEquals(produto.getId(), conexao.buscarSqlNativo(Produto.class, doProduto).get(0).getId());
            assertEquals(List.of("nativo"), conexao.buscarSqlNativo(new ConsultaComParametros()
                    .concatenar("SELECT nome FROM produto WHERE id = :id").adicionarParametro("id", produto.getId())));
            // Page 1 of size 10 holds the single row and page 2 is empty, again counting pages
            // from 1.
            assertEquals(1, conexao.buscarPaginadaSqlNativo(Produto.class, doProduto, 1, 10).size());
            assertEquals(0, conexao.buscarPaginadaSqlNativo(doProduto, 2, 10).size());
            // A native scalar comes back as a driver-chosen Number, so it is compared through
            // intValue.
            assertEquals(3, ((Number) conexao.buscarResultadoUnicoNativo(new ConsultaComParametros()
                    .concatenar("SELECT quantidade FROM produto WHERE id = :id").adicionarParametro("id", produto.getId()))).intValue());

            conexao.beginTransaction();
            // executarSql and atualizarNativo both return the affected row count, 1 here.
            assertEquals(1, conexao.executarSql(new ConsultaComParametros()
                    .concatenar("UPDATE produto SET quantidade = 8 WHERE id = :id").adicionarParametro("id", produto.getId())));
            assertEquals(1, conexao.atualizarNativo(new ConsultaComParametros()
                    .concatenar("UPDATE produto SET nome = 'nativo 2' WHERE id = :id").adicionarParametro("id", produto.getId())));
            conexao.executarSql(new ConsultaComParametros().concatenar("CREATE SEQUENCE IF NOT EXISTS exemplo_seq"));
            // The sequence name is passed with its SQL quotes; two calls must return consecutive
            // values.
            final Long valor = conexao.getValorDaSequenceIncrementando("'exemplo_seq'");
            assertEquals(valor + 1, conexao.getValorDaSequenceIncrementando("'exemplo_seq'"));
            // The union returns two rows, so the unique native lookup throws.
            assertThrows(NonUniqueResultException.class, () -> conexao.buscarResultadoUnicoNativo(
                    new ConsultaComParametros().concatenar("SELECT 1 UNION ALL SELECT 2")));
            conexao.commitTransaction();
        }
        // Reading after the commit through a new Conexao confirms that both native updates were
        // stored.
        final Produto lido = gravar(c -> c.buscar(Produto.class, produto.getId()));
        assertEquals(8, lido.getQuantidade());
        assertEquals("nativo 2", lido.getNome());
    }

    /**
     * The rollback must end the transaction and leave no row, even though inserir already returned
     * a generated id.
     */
    @Test
    void rollbackDesfazAGravacao() {
        final Long id;
        try (Conexao conexao = new Conexao(USUARIO)) {
            conexao.beginTransaction();
            id = conexao.inserir(new Categoria("desfeita")).getIdCategoria();
            assertTrue(conexao.transacaoEstaAtiva());
            conexao.rollbackTransaction();
            assertFalse(conexao.transacaoEstaAtiva());
        }
        assertNull(gravar(c -> c.buscar(Categoria.class, id)));
    }

    /**
     * The key (41, 3) is expected in the log as "41|3"; only quantidade changes, so there is one
     * row.
     */
    @Test
    void chaveCompostaELogadaComAsPartesUnidas() {
        gravar(c -> c.inserir(new ItemPedido(new ItemPedidoPk(41L, 3), 1)));

        gravar(c -> {
            final ItemPedido item = c.buscar(ItemPedido.class, new ItemPedidoPk(41L, 3));
            item.setQuantidade(2);
            return c.atualizar(item);
        });

        assertEquals(List.of("ALTERACAO quantidade: 1 -> 2"), log("ITEM_PEDIDO", "41|3"));
    }

    /**
     * The boolean argument picks the database: false reads "test" and true reads "root".
     */
    @Test
    void segundaConexaoUsaAsChaves2() {
        final ConsultaComParametros banco = new ConsultaComParametros().concatenar("SELECT current_database()");
        try (Conexao conexao = new Conexao(USUARIO, false); Conexao conexao2 = new Conexao(USUARIO, true)) {
            assertEquals("test", conexao.buscarResultadoUnicoNativo(banco));
            assertEquals("root", conexao2.buscarResultadoUnicoNativo(banco));
            conexao2.beginTransaction();
            final Categoria categoria = conexao2.inserir(new Categoria("no segundo banco"));
            conexao2.commitTransaction();
            // Audit fields are filled on the second database too.
            assertEquals(7L, categoria.getIdUsuarioCriador());
        }
    }

    /**
     * bdTipo and bdTipo2 alone choose the dialect and driver for each database; with no pool
     * setting, getPoolConexao is null.
     */
    @Test
    void oTipoDoBancoEscolheDialetoEDriver() {
        final Properties propriedades = new Properties();
        propriedades.setProperty("bdTipo", "FIREBIRD");
        propriedades.setProperty("bdTipo2", "ORACLE");
        final ConfiguracaoDTO configuracao = new ConfiguracaoDTO(propriedades);

        assertEquals("org.hibernate.community.dialect.FirebirdDialect", configuracao.hibernateDialect());
        assertEquals("org.firebirdsql.jdbc.FBDriver", configuracao.hibernateDriver());
        assertEquals("org.hibernate.dialect.OracleDialect", configuracao.hibernateDialect2());
        assertEquals("oracle.jdbc.driver.OracleDriver", configuracao.hibernateDriver2());
        assertNull(configuracao.getPoolConexao());
    }

    /**
     * A null user must make inserir and excluir throw InvalidParameterException, and a missing log
     * class must make atualizar fail with that message.
     */
    @Test
    void semUsuarioLogadoOuSemClasseDeLogNadaEGravado() {
        final Produto produto = novoProduto("sem log");
        try (Conexao conexao = new Conexao(null)) {
            conexao.beginTransaction();
            assertThrows(InvalidParameterException.class, () -> conexao.inserir(new Categoria("sem usuário")));
            assertThrows(InvalidParameterException.class, () -> conexao.excluir(conexao.buscar(Produto.class, produto.getId())));
            conexao.rollbackTransaction();
        }
        try (Conexao conexao = new Conexao(USUARIO)) {
            conexao.beginTransaction();
            // The log class is static state shared by all tests, which is why the finally block
            // registers it again.
            LogInstanciador.setClasseLog(null);
            final Produto lido = conexao.buscar(Produto.class, produto.getId());
            lido.setQuantidade(9);
            final RuntimeException erro = assertThrows(RuntimeException.class, () -> conexao.atualizar(lido));
            assertEquals("A classe para log não foi registrada", erro.getMessage());
            conexao.rollbackTransaction();
        } finally {
            Exemplo.registrarClassesDeLog();
        }
        // Both attempts were rolled back, so the stored quantity is still 3.
        assertEquals(3, gravar(c -> c.buscar(Produto.class, produto.getId())).getQuantidade());
    }
}
