package br.com.seltebex.exemplo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.PersistenceManagerFactory;
import br.com.seltebex.dao.log.LogInstanciador;

/**
 * O papel do back-end: registra as classes de log, abre uma Conexao com o usuário logado, insere,
 * altera e exclui numa transação e mostra o log gravado. A conexão vem do config.properties do
 * class path; as tabelas, do META-INF/persistence.xml.
 */
public class Exemplo {

    public static void registrarClassesDeLog() {
        LogInstanciador.setClasseLog(Log.class);
        LogInstanciador.setClasseLogCampo(LogCampo.class);
    }

    public static void main(String[] args) {
        registrarClassesDeLog();
        try (Conexao conexao = new Conexao(new Usuario(1L))) {
            conexao.beginTransaction();
            final Categoria livros = conexao.inserir(new Categoria("Livros"));
            final Categoria revistas = conexao.inserir(new Categoria("Revistas"));
            final Produto produto = conexao.inserir(new Produto("Dom Casmurro", 3, livros));
            produto.setQuantidade(5);
            produto.setCategoria(revistas);
            conexao.atualizar(produto);
            conexao.excluir(produto);
            conexao.commitTransaction();

            for (LogCampo campo : conexao.listar(LogCampo.class, "id")) {
                System.out.println(campo);
            }
        } finally {
            PersistenceManagerFactory.closeEntityManagerFactory();
        }
    }
}
