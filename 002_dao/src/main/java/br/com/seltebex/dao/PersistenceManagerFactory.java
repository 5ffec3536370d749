/*
 * Holds one eagerly created instance with two lazily built Hibernate EntityManagerFactory objects,
 * one for each database described in the configuration, and hands out EntityManagers from them.
 * Both use the persistence unit "default", with connection settings passed as a property map that
 * overrides the unit's own values. The getters are synchronized, so the first caller builds a
 * factory and concurrent callers wait and then reuse it.
 */
package br.com.seltebex.dao;

import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.jpa.HibernatePersistenceProvider;

public final class PersistenceManagerFactory {
    private static final String PERSISTENCE_UNIT = "default";
    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static final PersistenceManagerFactory singleton_default = new PersistenceManagerFactory();
    private EntityManagerFactory entityManagerFactory;
    private EntityManagerFactory entityManagerFactory2;

    private PersistenceManagerFactory() {}

    /**
     * Builds the factory first if it does not exist yet. The closed factory stays cached, so this
     * belongs at shutdown, because later createEntityManager calls would throw
     * IllegalStateException.
     */
    public static void closeEntityManagerFactory() {
	getInstance().getEntityManagerFactory().close();
    }

    public static void closeEntityManagerFactory2() {
        getInstance().getEntityManagerFactory2().close();
    }

    public static EntityManager createEntityManager() {
	return getInstance().getEntityManagerFactory().createEntityManager();
    }

    public static EntityManager createEntityManager2() {
        return getInstance().getEntityManagerFactory2().createEntityManager();
    }

    public static PersistenceManagerFactory getInstance() {
	return singleton_default;
    }

    public synchronized EntityManagerFactory getEntityManagerFactory() {
	// The configuration is read only here, on first use, so later changes to it are not seen by
	// this factory.
	if (null == entityManagerFactory) {
	    Map<String, String> parametrosDaConexao = montarMapaDeParametrosDaConexao();
	    entityManagerFactory = new HibernatePersistenceProvider().createEntityManagerFactory(PERSISTENCE_UNIT, parametrosDaConexao);
	}
	return entityManagerFactory;
    }
    
    public synchronized EntityManagerFactory getEntityManagerFactory2() {
        if (null == entityManagerFactory2) {
            Map<String, String> parametrosDaConexao = montarMapaDeParametrosDaConexao2();
            entityManagerFactory2 = new HibernatePersistenceProvider().createEntityManagerFactory(PERSISTENCE_UNIT, parametrosDaConexao);
        }
        return entityManagerFactory2;
    }

    /**
     * Maps configuration values onto Hibernate's connection property names.
     */
    private static Map<String, String> montarMapaDeParametrosDaConexao() {
	ConfiguracaoDTO configuracao = new ConfiguracaoFactory().lerConfigProperties();
	Map<String, String> parametrosDaConexao = new HashMap<>();
	parametrosDaConexao.put("hibernate.dialect", configuracao.hibernateDialect());
	parametrosDaConexao.put("hibernate.connection.driver_class", configuracao.hibernateDriver());
	parametrosDaConexao.put("hibernate.connection.url", configuracao.getBdUrl());
	parametrosDaConexao.put("hibernate.connection.username", configuracao.getBdUsuario());
	parametrosDaConexao.put("hibernate.connection.password", configuracao.getBdSenha());
	// Pool size is set only when configured, leaving Hibernate's default otherwise; the second
	// database's map has no such entry.
	if (configuracao.getPoolConexao() != null) {
	    parametrosDaConexao.put("hibernate.connection.pool_size", configuracao.getPoolConexao());
	}
	return parametrosDaConexao;
    }
    
  /**
   * Same keys, filled from the second database's configuration values.
   */
  private static Map<String, String> montarMapaDeParametrosDaConexao2() {
        ConfiguracaoDTO configuracao = new ConfiguracaoFactory().lerConfigProperties();
        Map<String, String> parametrosDaConexao = new HashMap<>();
        parametrosDaConexao.put("hibernate.dialect", configuracao.hibernateDialect2());
        parametrosDaConexao.put("hibernate.connection.driver_class", configuracao.hibernateDriver2());
        parametrosDaConexao.put("hibernate.connection.url", configuracao.getBdUrl2());
        parametrosDaConexao.put("hibernate.connection.username", configuracao.getBdUsuario2());
        parametrosDaConexao.put("hibernate.connection.password", configuracao.getBdSenha2());
        
        return parametrosDaConexao;
    }
}
