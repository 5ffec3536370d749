/*
 * Wraps one JPA EntityManager and gives the rest of the program a single entry point for
 * transactions, JPQL/HQL and native queries, and entity writes. Queries arrive as
 * ConsultaComParametros objects, whose text is trimmed and whose named parameters are bound one by
 * one before execution. Writes of entities implementing EntidadeComLog stamp creator and updater
 * ids and dates from the logged-in user, and updates and deletions first hand the entity to a
 * lazily created RegistraLogCompleto. Entity writes and executarHql flush at once, so callers open
 * a transaction with beginTransaction, end it with commitTransaction or rollbackTransaction, and
 * then close.
 */
package br.com.seltebex.dao;

import br.com.seltebex.dao.log.RegistraLogCompleto;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLog;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Optional;

public class Conexao implements AutoCloseable {

    /**
     * Either supplied by the caller or created from PersistenceManagerFactory; close() closes it
     * in both cases.
     */
    private final EntityManager entityManager;
    /**
     * May be null for read-only use; logged writes then fail instead of stamping fields.
     */
    private final UsuarioLogado usuarioLogado;
    /**
     * Created on first need by getRegistrarLogCompleto and reused for the life of this connection.
     */
    private RegistraLogCompleto registraLogCompleto;

    /**
     * Uses an EntityManager obtained elsewhere; close() will still close it.
     */
    public Conexao(EntityManager entityManager, UsuarioLogado usuario) {
        this.entityManager = entityManager;
        this.usuarioLogado = usuario;
    }

    public Conexao(UsuarioLogado usuario) {
        try {
            this.usuarioLogado = usuario;
            this.entityManager = PersistenceManagerFactory.createEntityManager();
        } catch (Exception e) {
            throw new RuntimeException("Erro ao tentar obter conexao ao banco de dados.", e);
        }
    }
    
    public Conexao(UsuarioLogado usuario, Boolean conexao2) {
        try {
            this.usuarioLogado = usuario;
            // A null conexao2 throws NullPointerException on unboxing, which the catch below turns
            // into the same RuntimeException.
            if(conexao2){
                this.entityManager = PersistenceManagerFactory.createEntityManager2();
            }else{
                this.entityManager = PersistenceManagerFactory.createEntityManager();
            }
        } catch (Exception e) {
            throw new RuntimeException("Erro ao tentar obter conexao ao banco de dados.", e);
        }
    }

    /**
     * Records the full audit log from the entity's state before the merge, then stamps updater id
     * and date, and creator fields only if they are still null. merge returns the managed copy,
     * which is what the caller should keep. The flush sends the UPDATE now, so constraint errors
     * surface here, and it needs an active transaction.
     */
    public <T> T atualizar(T entidade) {
        if (entidade instanceof EntidadeComLog) {
            getRegistrarLogCompleto().registrarLogCompletoAtualizacao((EntidadeComLog) entidade);
            entidade = (T) setaCamposDeLogSimples((EntidadeComLog) entidade);
        }
        entidade = entityManager.merge(entidade);
        entityManager.flush();
        return entidade;
    }

    /**
     * Runs a native write and returns the affected row count; unlike executarHql it does not call
     * flush itself.
     */
    public int atualizarNativo(ConsultaComParametros consulta) {
        Query query = entityManager.createNativeQuery(consulta.getConsulta().toString().trim());
        if (consulta.getParametros() != null) {
            for (String chave : consulta.getParametros().keySet()) {
                query.setParameter(chave, consulta.getParametros().get(chave));
            }
        }
        int retorno = query.executeUpdate();
        return retorno;
    }

    public void beginTransaction() {
        entityManager.getTransaction().begin();
    }

    public <T> T buscar(Class<T> clazz, Object key) {
        return entityManager.find(clazz, key);
    }

    /**
     * Runs JPQL/HQL with every parameter bound by name; the cast to List<T> is unchecked, so T
     * must match the select clause.
     */
    public <T> List<T> buscar(ConsultaComParametros consulta) {
        Query query = entityManager.createQuery(consulta.getConsulta().toString().trim());
        if (consulta.getParametros() != null) {
            for (String chave : consulta.getParametros().keySet()) {
                query.setParameter(chave, consulta.getParametros().get(chave));
            }
        }
        List<T> lista = query.getResultList();
        return lista;
    }

    public final <T> List<T> buscarPaginada(ConsultaComParametros consulta, Integer numeroPaginaAtual, Integer registrosPorPagina) {
        // Pages are 1-based: page 3 with 20 per page starts at row 40, and page 1 starts at row 0.
        // Null arguments fail on unboxing, and page 0 gives a negative offset that setFirstResult
        // rejects with IllegalArgumentException.
        Integer primeiroResultado = (numeroPaginaAtual - 1) * registrosPorPagina;
        Query query = entityManager.createQuery(consulta.getConsulta().toString().trim());
        query.setFirstResult(primeiroResultado);
        query.setMaxResults(registrosPorPagina);
        if (consulta.getParametros() != null) {
            for (String chave : consulta.getParametros().keySet()) {
                query.setParameter(chave, consulta.getParametros().get(chave));
            }
        }
        List<T> lista = query.getResultList();
        return lista;
    }

    public final <T> List<T> buscarPaginadaSqlNativo(ConsultaComParametros consulta, Integer numeroPaginaAtual, Integer registrosPorPagina) {
        return buscarPaginadaSqlNativo(null, consulta, numeroPaginaAtual, registrosPorPagina);
    }

    public final <T> List<T> buscarPaginadaSqlNativo(Class<T> classeResultado, ConsultaComParametros consulta, Integer numeroPaginaAtual, Integer registrosPorPagina) {
        // With a result class the rows are mapped to that entity; with null, each row comes back
        // as an Object for one column or as an Object[] for several.
        Query query = Optional.ofNullable(classeResultado).isPresent()
                ? entityManager.createNativeQuery(consulta.getConsulta().toString().trim(), classeResultado)
                : entityManager.createNativeQuery(consulta.getConsulta().toString().trim());
        // Same 1-based offset as buscarPaginada.
        Integer primeiroResultado = (numeroPaginaAtual - 1) * registrosPorPagina;
        query.setFirstResult(primeiroResultado);
        query.setMaxResults(registrosPorPagina);
        if (consulta.getParametros() != null) {
            for (String chave : consulta.getParametros().keySet()) {
                query.setParameter(chave, consulta.getParametros().get(chave));
            }
        }
        List<T> lista = query.getResultList();
        return lista;
    }

    /**
     * Limits the query to one row, so it never raises NonUniqueResultException; an empty result
     * returns null.
     */
    public final <T> T buscarPrimeiroResultado(ConsultaComParametros consulta) {
        Query query = entityManager.createQuery(consulta.getConsulta().toString().trim());
        T primeiroResultado = null;
        try {
            query.setFirstResult(0);
            query.setMaxResults(1);
            if (consulta.getParametros() != null) {
                for (String chave : consulta.getParametros().keySet()) {
                    query.setParameter(chave, consulta.getParametros().get(chave));
                }
            }
            List<T> lista = query.getResultList();
            if (!lista.isEmpty()) {
                primeiroResultado = lista.iterator().next();
            }
        } catch (NoResultException e) {
            // sem resultado: retorna null
        }
        return primeiroResultado;
    }

    public final <T> T buscarResultadoUnico(ConsultaComParametros consulta) {
        Query query = entityManager.createQuery(consulta.getConsulta().toString().trim());
        T resultado = null;
        try {
            if (consulta.getParametros() != null) {
                for (String chave : consulta.getParametros().keySet()) {
                    query.setParameter(chave, consulta.getParametros().get(chave));
                }
            }

            // Reads the whole list instead of calling getSingleResult, so zero rows give null
            // rather than NoResultException, while two or more rows still throw
            // NonUniqueResultException.
            List<T> lista = query.getResultList();
            verificarResultadoUnico(lista);
            if (lista.size() > 0) {
                resultado = lista.get(0);
            }
            return resultado;
        } catch (NoResultException noResult) {
            return null;
        } catch (NonUniqueResultException noUniqueResult) {
            throw noUniqueResult;
        }
    }

    public final Object buscarResultadoUnicoNativo(ConsultaComParametros consulta) {
        Query query = entityManager.createNativeQuery(consulta.getConsulta().toString().trim());
        Object retorno = null;
        try {
            if (consulta.getParametros() != null) {
                for (String chave : consulta.getParametros().keySet()) {
                    query.setParameter(chave, consulta.getParametros().get(chave));
                }
            }

            // Same zero-or-one rule as buscarResultadoUnico, applied to a native query whose
            // single row is an Object or an Object[].
            List<Object> lista = query.getResultList();
            verificarResultadoUnico(lista);
            if (lista.size() > 0) {
                retorno = lista.get(0);
            }
            return retorno;
        } catch (NoResultException noResult) {
            return null;
        } catch (NonUniqueResultException noUniqueResult) {
            throw noUniqueResult;
        }
    }

    /** Mais de um resultado é NonUniqueResultException, como em getSingleResult. */
    private static void verificarResultadoUnico(List<?> lista) {
        if (lista.size() > 1) {
            throw new NonUniqueResultException("A consulta retornou " + lista.size() + " resultados");
        }
    }

    public final <T> List<T> buscarSqlNativo(Class<T> classeResultado, ConsultaComParametros consulta) {
        Query query = Optional.ofNullable(classeResultado).isPresent()
                ? entityManager.createNativeQuery(consulta.getConsulta().toString().trim(), classeResultado)
                : entityManager.createNativeQuery(consulta.getConsulta().toString().trim());
        if (consulta.getParametros() != null) {
            for (String chave : consulta.getParametros().keySet()) {
                query.setParameter(chave, consulta.getParametros().get(chave));
            }
        }
        List<T> lista = query.getResultList();
        return lista;
    }

    /**
     * Untyped shortcut: rows come back as Object or Object[].
     */
    public final List<Object> buscarSqlNativo(ConsultaComParametros consulta) {
        return buscarSqlNativo(null, consulta);
    }

    /**
     * Detaches every managed entity and discards unflushed changes; this matters after bulk
     * updates such as executarHql, which leave entities already loaded out of date.
     */
    public void clearEntityManager() {
        entityManager.clear();
    }

    @Override
    public void close() {
        entityManager.close();
    }

    public void commitTransaction() {
        entityManager.getTransaction().commit();
    }

    /**
     * The entity is merged first because remove only accepts managed instances, and a detached one
     * would throw IllegalArgumentException. The audit log is written before the row is deleted.
     */
    public <T> void excluir(T entidade) {
        if (entidade instanceof EntidadeComLog) {
            getRegistrarLogCompleto().registrarLogCompletoExclusao((EntidadeComLog) entidade);
        }
        entidade = entityManager.merge(entidade);
        entityManager.remove(entidade);
        entityManager.flush();
    }

    /**
     * Keeps the row and marks it deleted with the current user and RegistraLogCompleto's current
     * date, then logs the change as a logical exclusion. It reads usuarioLogado directly, so a
     * null user fails here with NullPointerException rather than InvalidParameterException.
     */
    public EntidadeComLogEExclusaoLogica excluirLogicamente(EntidadeComLogEExclusaoLogica entidade) {
        entidade.setIdUsuarioExcluidor(usuarioLogado.getIdUsuario());
        entidade.setDataExclusao(getRegistrarLogCompleto().getDataAtual());
        getRegistrarLogCompleto().registrarLogCompletoExclusaoLogica(entidade);
        entidade = entityManager.merge(entidade);
        entityManager.flush();
        return entidade;
    }

    /**
     * Clears both deletion fields and logs the change as an ordinary update; updater id and date
     * are not restamped here.
     */
    public EntidadeComLogEExclusaoLogica reverterExclusaoLogica(EntidadeComLogEExclusaoLogica entidade) {
        entidade.setIdUsuarioExcluidor(null);
        entidade.setDataExclusao(null);
        getRegistrarLogCompleto().registrarLogCompletoAtualizacao(entidade);
        entidade = entityManager.merge(entidade);
        entityManager.flush();
        return entidade;
    }

    /**
     * Bulk HQL update or delete; the row count is discarded, and the flush afterwards pushes any
     * entity changes pending in the same context.
     */
    public void executarHql(ConsultaComParametros operacao) {
        Query query = entityManager.createQuery(operacao.getConsulta().toString().trim());
        if (operacao.getParametros() != null) {
            for (String chave : operacao.getParametros().keySet()) {
                query.setParameter(chave, operacao.getParametros().get(chave));
            }
        }
        query.executeUpdate();
        entityManager.flush();
    }

    public final int executarSql(ConsultaComParametros operacao) {
        Query query = entityManager.createNativeQuery(operacao.getConsulta().toString().trim());
        if (operacao.getParametros() != null) {
            for (String chave : operacao.getParametros().keySet()) {
                query.setParameter(chave, operacao.getParametros().get(chave));
            }
        }
        return query.executeUpdate();
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public <T> T getReference(Class<T> clazz, Object key) {
        return entityManager.getReference(clazz, key);
    }

    /**
     * Builds SELECT nextval(<name>) with the name inserted as given and returns the value as a
     * long; a null result from the query would throw NullPointerException at longValue.
     */
    public Long getValorDaSequenceIncrementando(String nomeDaSequence) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT nextval(" + nomeDaSequence + ")");
        Number result = (Number) buscarResultadoUnicoNativo(consulta);
        return result.longValue();
    }

    /**
     * Stamps creator and updater fields for logged entities, then persists; no RegistraLogCompleto
     * entry is written for inserts. The flush issues the INSERT now, and the returned instance is
     * the argument itself, now managed and with its id assigned.
     */
    public <T> T inserir(T entidade) {
        if (entidade instanceof EntidadeComLog) {
            entidade = (T) setaCamposDeLogSimples((EntidadeComLog) entidade);
        }
        entityManager.persist(entidade);
        entityManager.flush();
        return entidade;
    }

    public <T> List<T> listar(Class<T> clazz) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // Uses the fully qualified class name as the HQL entity name.
        consulta.concatenar("from " + clazz.getName());
        return buscar(consulta);
    }

    public <T> List<T> listar(Class<T> clazz, String orderByFields) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // orderByFields is appended verbatim, for example "nome desc, id".
        consulta.concatenar("from " + clazz.getName() + " order by " + orderByFields);
        return buscar(consulta);
    }

    /**
     * Checks isActive first because rollback on an inactive transaction throws
     * IllegalStateException, so this can run in a finally block after a commit or a failed begin.
     */
    public void rollbackTransaction() {
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().rollback();
        }
    }

    /**
     * Only a null usuarioLogado is rejected here; a user whose id is null passes this check.
     */
    private RegistraLogCompleto getRegistrarLogCompleto() {
        if (usuarioLogado == null) {
            throw new InvalidParameterException(
                    "Setar o UsuarioLogado \u00e9 obrigat\u00f3rio para altera\u00e7\u00f5es de entidades com log");
        }

        if (registraLogCompleto == null) {
            registraLogCompleto = new RegistraLogCompleto(this, usuarioLogado);
        }

        return registraLogCompleto;
    }

    /**
     * Creator id and creation date are kept once set, so an update never rewrites them, while
     * updater id and date are always overwritten. Example: a new entity gets the current user as
     * both creator and updater, and both dates from getDataAtual (called twice).
     */
    private EntidadeComLog setaCamposDeLogSimples(EntidadeComLog entidade) {
        if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null) {
            throw new InvalidParameterException(
                    "Setar o UsuarioLogado \u00e9 obrigat\u00f3rio para altera\u00e7\u00f5es de entidades com log");
        }

        if (entidade.getIdUsuarioCriador() == null) {
            entidade.setIdUsuarioCriador(usuarioLogado.getIdUsuario());
        }
        if (entidade.getDataCriacao() == null) {
            entidade.setDataCriacao(getRegistrarLogCompleto().getDataAtual());
        }
        entidade.setIdUsuarioAtualizador(usuarioLogado.getIdUsuario());
        entidade.setDataAtualizacao(getRegistrarLogCompleto().getDataAtual());
        return entidade;
    }

    public boolean transacaoEstaAtiva() {
        return getEntityManager().getTransaction().isActive();
    }

    /**
     * Inserts without the unconditional updater stamp of inserir, and writes no
     * RegistraLogCompleto entry.
     */
    public <T> T inserirSemLogAtualizacao(T entidade) {
        if (entidade instanceof EntidadeComLog) {
            entidade = (T) setaCamposDeLogSimplesSemAtualizacao((EntidadeComLog) entidade);
        }
        entityManager.persist(entidade);
        entityManager.flush();
        return entidade;
    }

    private EntidadeComLog setaCamposDeLogSimplesSemAtualizacao(EntidadeComLog entidade) {
        if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null) {
            throw new InvalidParameterException(
                    "Setar o UsuarioLogado \u00e9 obrigat\u00f3rio para altera\u00e7\u00f5es de entidades com log");
        }

        // An integration user id, when present, replaces the creator outright and leaves the
        // updater fields untouched. Otherwise a missing creator becomes the logged user, and only
        // an entity that already has a creator gets updater id and date. Example: a new entity
        // with no integration id and no creator gets a creator, and its updater is left as it was.
        if (entidade instanceof EntidadeComLogEExclusaoLogica logica && logica.getIdUsuarioIntegracao() != null) {
            entidade.setIdUsuarioCriador(logica.getIdUsuarioIntegracao());
        } else if (entidade.getIdUsuarioCriador() == null) {
            entidade.setIdUsuarioCriador(usuarioLogado.getIdUsuario());
        } else {
            entidade.setIdUsuarioAtualizador(usuarioLogado.getIdUsuario());
            entidade.setDataAtualizacao(getRegistrarLogCompleto().getDataAtual());
        }

        if (entidade.getDataCriacao() == null) {
            entidade.setDataCriacao(getRegistrarLogCompleto().getDataAtual());
        }
        return entidade;
    }

}
