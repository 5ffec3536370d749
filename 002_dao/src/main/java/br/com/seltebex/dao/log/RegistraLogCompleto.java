/*
 * Writes audit records for entity updates, logical exclusions and deletions. The stored row is
 * reloaded by the entity's @Id or @EmbeddedId, field values are read through getters and turned
 * into old/new strings, and the result is stored as one log header plus one row per field. Each
 * public registrar method drives the flow: logDeAlteracao or logDeDelecao build a map from field
 * name to CampoParaLog, and only a non-empty map leads to instaciarLogModel and
 * insertLogCamposModel. Reflection helpers walk the class hierarchy, find getters by
 * case-insensitive name and unwrap proxy classes so annotations and simple names come from the
 * entity class. The logged-in user is required at construction and stamped on every header.
 */
package br.com.seltebex.dao.log;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.utils.ExcecaoDeNegocio;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLog;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;
import br.com.seltebex.utils.dao.interfaces.ILog;
import br.com.seltebex.utils.dao.interfaces.ILogCampo;
import br.com.seltebex.utils.dao.interfaces.TipoDeLog;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.tratamento.TrataData;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javassist.util.proxy.ProxyFactory;

public class RegistraLogCompleto {
	private final Conexao conexao;  
	/**
	 * Moment this recorder was built; it is only exposed through getDataAtual, while headers take
	 * their own timestamp from TrataData.
	 */
	private final Timestamp dataAtual;  
	private final UsuarioLogado usuarioLogado;  

	public RegistraLogCompleto(Conexao dao, UsuarioLogado usuarioLogado) { 
		this.conexao = dao; 
		this.usuarioLogado = usuarioLogado;
		// The user check runs before any other work, so a recorder never exists without a user id
		// to put on its headers.
		if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null) {
			throw new RuntimeException("Erro: Nao foi informado operador logado");
		}
		this.dataAtual = new Timestamp(new Date().getTime()); 
	}  

	public Timestamp getDataAtual() { 
		return dataAtual; 
	}

	/**
	 * Compares the entity's current getter values with the row reloaded from the database and
	 * writes an ALTERACAO header plus one row per changed field; nothing is written when nothing
	 * changed, the row is not found, or the class has no key field.
	 */
	public void registrarLogCompletoAtualizacao(EntidadeComLog model) { 
		// Removendo da sessao para trazer os valores do banco e não da sessão...
		conexao.getEntityManager().detach(model); 
		Map<String, CampoParaLog> mapaDeAlteracoesNosCampos = logDeAlteracao(model);
		if(mapaDeAlteracoesNosCampos != null && !mapaDeAlteracoesNosCampos.isEmpty()) {
			ILog log = instaciarLogModel(TipoDeLog.ALTERACAO, model); 
			// The header is inserted before its field rows, which point to it through setLog.
			conexao.inserir(log); 
			insertLogCamposModel(log, mapaDeAlteracoesNosCampos);
		} 
	}
	
	/**
	 * The stored row is looked up by the entity's key, and each loggable non-null field of that
	 * row is recorded with new value "null" under an EXCLUSAO header.
	 */
	public void registrarLogCompletoExclusao(EntidadeComLog model) { 
		Map<String, CampoParaLog> mapaDeAlteracoesNosCampos = logDeDelecao(model); 
		if(mapaDeAlteracoesNosCampos != null && !mapaDeAlteracoesNosCampos.isEmpty()) {
			ILog log = instaciarLogModel(TipoDeLog.EXCLUSAO, model); 
			conexao.inserir(log); 
			insertLogCamposModel(log, mapaDeAlteracoesNosCampos);
		} 
	}
	
	/**
	 * Same comparison as an update, but the header is typed EXCLUSAO_LOGICA.
	 */
	public void registrarLogCompletoExclusaoLogica(EntidadeComLogEExclusaoLogica model) { 
		// Removendo da sessao para trazer os valores do banco e não da sessão...
		conexao.getEntityManager().detach(model); 
		Map<String, CampoParaLog> mapaDeAlteracoesNosCampos = logDeAlteracao(model);
		if(mapaDeAlteracoesNosCampos != null && !mapaDeAlteracoesNosCampos.isEmpty()) {
			ILog log = instaciarLogModel(TipoDeLog.EXCLUSAO_LOGICA, model); 
			conexao.inserir(log); 
			insertLogCamposModel(log, mapaDeAlteracoesNosCampos);
		} 
	}

	private Object carregaValoresAnterioresDoBanco(Object model) {
		Class<? extends Object> classe = trataClasseComProxy(model.getClass());
		
		for(Field field : listarCamposRecursivamente(classe)) {
			if(ehChaveUnica(field)) {
				return carregaValoresAnterioresPorChaveUnica(model, field);
			} else if(ehChaveComposta(field)) {
				return carregaValoresAnterioresPorChaveComposta(model);
			}
		}
		return null;
	}

	private Object carregaValoresAnterioresPorChaveComposta(Object model) {
		Object pk = invocarMetodo("getPk", model);//pegando a chave composta da entity para montar a consulta dos valores no BD
		if (pk == null) return null;
		
		// For an entity X whose key parts are a and b, the text becomes FROM X WHERE 1 = 1 AND
		// pk.a = :a AND pk.b = :b; the 1 = 1 lets every part start with AND, null parts are left
		// out, and the path assumes the embedded id is reachable as pk, matching getPk.
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" FROM ");
		consulta.concatenar(" "+trataClasseComProxy(model.getClass()).getSimpleName() + " ");
		
		consulta.concatenar(" WHERE ");
		consulta.concatenar(" 1 = 1 ");
		for (Field fieldPk : listarCamposRecursivamente(trataClasseComProxy(pk.getClass()))) {
			String nmMethodGet = getNomeDoMetodo(trataClasseComProxy(pk.getClass()), "get"+fieldPk.getName()); 
			if (!nmMethodGet.trim().isEmpty()) {
				Object parteDaChave = invocarMetodo(nmMethodGet, pk);
				if (parteDaChave != null) {
					consulta.concatenar(" AND pk."+fieldPk.getName() + " = :"+fieldPk.getName());
					consulta.adicionarParametro(fieldPk.getName(), parteDaChave);
				}
			}
		}
		
		return conexao.buscarResultadoUnico(consulta);
	}

	private Object carregaValoresAnterioresPorChaveUnica(Object model, Field field) {
		Class<? extends Object> classe = trataClasseComProxy(model.getClass()); 
		String nmMethodGet = getNomeDoMetodo(classe, "get"+field.getName());
		if(nmMethodGet.isEmpty()) {
			return null;
		}
		Object id = invocarMetodo(nmMethodGet, model);
		if (id == null) return null;
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar(" FROM ");
		consulta.concatenar(" "+trataClasseComProxy(model.getClass()).getSimpleName() + " ");
		
		consulta.concatenar(" WHERE ");
		consulta.concatenar(field.getName());
		consulta.concatenar(" = :id ");
		consulta.adicionarParametro("id", id);
		
		return conexao.buscarResultadoUnico(consulta);
	}

	private boolean ehChaveComposta(Field field) {
		return field.isAnnotationPresent(EmbeddedId.class);
	}

	private boolean ehChaveUnica(Field field) {
		return field.isAnnotationPresent(Id.class);
	}

	/**
	 * Picks the formatter from the runtime type of the old value, or of the new one when old is
	 * null; any other type, such as Boolean or a nested object, gives null and the field is not
	 * logged.
	 */
	private CampoParaLog getLog(Object oldValue, Object newValue) {
		if (oldValue == null && newValue == null) return null;
		
		Object value = oldValue != null ? oldValue : newValue;
		if (value instanceof String || value instanceof Number) {
			return montaLogParaNumerosOuString(oldValue, newValue);
		} else if (value instanceof Date) {
			return montaLogParaDate(oldValue, newValue);
		} else if (value instanceof Enum) {
			return montaLogParaEnum(oldValue, newValue);
		} else if (value instanceof UUID) {
			return montaLogParaUuid((UUID) oldValue, (UUID) newValue);
		}

		return null;
	}

	private <T> String getNomeDoCampoId(Class<T> clazz) {
		for (Field field : listarCamposRecursivamente(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field.getName();
			}
		}
		return "";
	}

	/**
	 * Matches ignoring case, so field "cpf" finds getCpf; the first match in
	 * declared-then-superclass order wins, and an empty string means no match. Callers only ever
	 * search get-prefixed names, so fields read through isX getters are never found.
	 */
	private <T> String getNomeDoMetodo(Class<T> clazz, String nmMethod) { 
		for (Method method : listarMetodosRecursivamente(clazz)) {
			if (method.getName().toLowerCase().equals(nmMethod.toLowerCase())) {
				return method.getName();
			}
		}
		return ""; 
	}

	private <T> String getNomeDoMetodoGetDoCampoId(Class<T> clazz) {
		String methodGetId = "get" + getNomeDoCampoId(clazz); 
		methodGetId = getNomeDoMetodo(clazz, methodGetId); 
		if (methodGetId.equals("")) {
			throw new RuntimeException("Method get field Id não encontrado em: " + clazz.getName());
		} 
		return methodGetId; 
	}

	private String getTableName(Object model) { 
		String name = null;
		Class<? extends Object> classe = trataClasseComProxy(model.getClass());
		if (classe.isAnnotationPresent(Table.class)) {
			name = classe.getAnnotation(Table.class).name();
		} else if (classe.isAnnotationPresent(Entity.class)) {
			name = classe.getAnnotation(Entity.class).name();
		} return name; 
	}

	/**
	 * Audit and serialization fields matched by name ignoring case; they are left out on both
	 * update and deletion.
	 */
	private Boolean ignoraCampo(Field campo) {
		String[] camposParaIgnorar = new String[] {"serialVersionUID", "dataAtualizacao", "dataCriacao", "operadorCriador", "operadorAtualizador", "tpAction" };
		for (String excludedField : camposParaIgnorar) {
			if (excludedField.equalsIgnoreCase(campo.getName())) {
				return true;
			}
		} return false; 
	}

	private void insertLogCamposModel(ILog log, Map<String, CampoParaLog> mapaDeAlteracoesNosCampos) {
		// HashMap key order is unspecified, so field rows are inserted in no fixed order; a new
		// ILogCampo instance is created for each entry.
		for (String key : mapaDeAlteracoesNosCampos.keySet()) {
			ILogCampo logCampos = LogInstanciador.novaIntanciaLogCampo();
			logCampos.setLog(log);
			logCampos.setNomeCampo(key);
			logCampos.setValorAnterior(mapaDeAlteracoesNosCampos.get(key).getValorAntigo());
			logCampos.setValorNovo(mapaDeAlteracoesNosCampos.get(key).getValorNovo());
			conexao.inserir(logCampos);
		}
	}

	/**
	 * The header's date comes from TrataData at call time rather than from dataAtual, and its key
	 * text from montaStringComValorDaChavePrimaria.
	 */
	private ILog instaciarLogModel(TipoDeLog acao, Object model) {
		ILog log = LogInstanciador.novaIntanciaLog();
		log.setIdUsuario(usuarioLogado.getIdUsuario());
		log.setData(TrataData.getAgoraTimestamp());
		log.setAcao(acao); 
		log.setNomeTabela(getTableName(model).toUpperCase());
		log.setValorChavePrimaria(montaStringComValorDaChavePrimaria(model));
		
		return log;
	}

	/**
	 * Looks up only public methods of the runtime class, inherited ones included, with parameter
	 * types taken from the arguments' runtime classes; every call here passes none. Exceptions
	 * thrown inside the invoked method are rewrapped as ExcecaoDeNegocio, while lookup or access
	 * failures become RuntimeException with class and method name.
	 */
	private Object invocarMetodo(String nmMethod, Object objeto, Object... parameters) {
		if (objeto == null) {
			throw new RuntimeException("O objeto está nulo");
		} 
		
		Class<?>[] classes = new Class<?>[parameters.length]; 
		for (int i = 0; i < parameters.length; i++) {
			classes[i] = parameters[i].getClass();
		} 
		
		try { 
			Method method = objeto.getClass().getMethod(nmMethod, classes);
			return method.invoke(objeto, parameters);
		} catch (NoSuchMethodException e) { 
			throw new RuntimeException("Método não encontrado: " + objeto.getClass().getName() + "." + nmMethod + "()");
		} catch (InvocationTargetException e) {
			throw new ExcecaoDeNegocio(e.getTargetException());
		} catch (Exception e) {
			throw new RuntimeException("Erro ao invocar método: " + objeto.getClass().getName() + "." + nmMethod + "()");
		}
	}

	/**
	 * Collects declared fields of any visibility from the class and each superclass up to Object,
	 * subclass first, so key detection and comparison also see inherited fields.
	 */
	private List<Field> listarCamposRecursivamente(Class<?> clazz) {
		List<Field> fieldList = new ArrayList<>(); 
		fieldList.addAll(obterListaDeCamposDaClasse(clazz.getDeclaredFields())); 
		while (clazz.getSuperclass() != null) {
			clazz = clazz.getSuperclass(); 
			fieldList.addAll(obterListaDeCamposDaClasse(clazz.getDeclaredFields()));
		} 
		return fieldList; 
	}
	
	/**
	 * Same walk for declared methods; an overridden method appears once per level with the
	 * subclass version first, and getNomeDoMetodo takes the first match.
	 */
	private ArrayList<Method> listarMetodosRecursivamente(Class<?> clazz) {
		ArrayList<Method> methodList = new ArrayList<Method>(); 
		methodList.addAll(Arrays.asList(clazz.getDeclaredMethods())); 
		while (clazz.getSuperclass() != null) {
			clazz = clazz.getSuperclass(); 
			methodList.addAll(Arrays.asList(clazz.getDeclaredMethods()));
		} 
		return methodList; 
	}

	/**
	 * Returns an empty map, never null, when the entity is null or its stored row cannot be
	 * loaded.
	 */
	private Map<String, CampoParaLog> logDeAlteracao(Object newModel) { 
		Map<String, CampoParaLog> mapaDeAlteracoesNosCampos = new HashMap<>();
		if (newModel == null) return mapaDeAlteracoesNosCampos;
		
		Object oldModel = carregaValoresAnterioresDoBanco(newModel);
		
		if (oldModel == null) return mapaDeAlteracoesNosCampos;
		
		List<Field> campos = listarCamposRecursivamente(trataClasseComProxy(newModel.getClass()));
		for (Field campo : campos) {
			montaLogDeAlteracaoParaUmCampoAdicionandoNoMap(newModel, oldModel, campo, mapaDeAlteracoesNosCampos);
		} return mapaDeAlteracoesNosCampos; 
	}

	private Map<String, CampoParaLog> logDeDelecao(Object oldModel) { 
		Map<String, CampoParaLog> mapaDeAlteracoesNosCampos = new HashMap<>();
		if (oldModel == null) return mapaDeAlteracoesNosCampos;
		
		// The parameter is overwritten with the row loaded by key, and every value below is read
		// from that row.
		oldModel = carregaValoresAnterioresDoBanco(oldModel);
		
		if (oldModel == null) return mapaDeAlteracoesNosCampos;
		
		List<Field> campos = listarCamposRecursivamente(trataClasseComProxy(oldModel.getClass()));
		for (Field campo : campos) {
			montaLogDeDelecaoParaUmCampoAdicionandoNoMap(oldModel, campo, mapaDeAlteracoesNosCampos);
		} return mapaDeAlteracoesNosCampos; 
	}
	
	private void montaLogDeAlteracaoParaUmCampoAdicionandoNoMap(Object newModel, Object oldModel, Field campo, 
			Map<String, CampoParaLog> mapaDeAlteracoesNosCampos) {
		
		// @Lob fields are skipped on update; the deletion path has no such check.
		if (campo.isAnnotationPresent(Lob.class)) {
			return;
		}
		
		String mapKey = campo.getName();//pegando nome do campo
		//pegando o nome do metodo get do campo para obter o valor do atributo
		String nmMethodGet = getNomeDoMetodo(trataClasseComProxy(newModel.getClass()), "get"+mapKey);
		if(nmMethodGet.isEmpty()) {
			return;
		}
		Object oldValue = invocarMetodo(nmMethodGet, oldModel);//pegando o valor que o BD tem
		Object newValue = invocarMetodo(nmMethodGet, newModel);//pegando o valor que está na entity no momento
		
		// Null and blank strings count as equal: old null with new "  ", or old "" with new null,
		// leave no entry.
		if (oldValue == null && newValue == null) return;
		if (newValue == null && oldValue instanceof String && "".equals(((String) oldValue).trim())) return; 
		if (oldValue == null && newValue instanceof String && "".equals(((String) newValue).trim())) return;
		if(!ignoraCampo(campo)) {
			if (newValue instanceof Collection || newValue instanceof Map) {
				return; // Não vamos registrar alterações de campos que sejam lista ou Mapa no log  
			}
			
			CampoParaLog campoParaLog = null;
			
			// A related EntidadeComLog is compared by its id only, under the relation field's name.
			if (oCampoEhUmaClasse(oldValue, newValue)) {
				Class<? extends Object> classe = pegaClasse(oldValue, newValue);//pego a classe para pegar o id
				// A related entity keyed by @EmbeddedId has no @Id field name, so the relation is
				// left out of the log.
				if (!getNomeDoCampoId(classe).isEmpty()) {
					nmMethodGet = getNomeDoMetodoGetDoCampoId(classe);//pegando o get do id para obter o valor
					if (!nmMethodGet.isEmpty()) {
						Object oldValueId = null;
						if (oldValue != null) {
							oldValueId = invocarMetodo(nmMethodGet, oldValue);//invoco o get dentro do objeto para pegar o valor id
						}
						Object newValueId = null;      
						if (newValue != null) {
							newValueId = invocarMetodo(nmMethodGet, newValue);
						}
						// Ids go through the same type rules, e.g. related id 7 replaced by 9 logs
						// "7" to "9", and a cleared relation logs "7" to "null".
						campoParaLog = getLog(oldValueId, newValueId);
					}
				}
			} else {
				campoParaLog = getLog(oldValue, newValue);
			}

			if (campoParaLog != null)
			mapaDeAlteracoesNosCampos.put(mapKey, campoParaLog);
		}
	}
	
	private void montaLogDeDelecaoParaUmCampoAdicionandoNoMap(Object oldModel, Field campo, 
			Map<String, CampoParaLog> mapaDeAlteracoesNosCampos) {
		
		String mapKey = campo.getName();
		String nmMethodGet = getNomeDoMetodo(trataClasseComProxy(oldModel.getClass()), "get"+mapKey);
		if(nmMethodGet.isEmpty()) {
			return;
		} 
		
		Object oldValue = invocarMetodo(nmMethodGet, oldModel);
		if(!ignoraCampo(campo)) {
			if (oldValue instanceof Collection || oldValue instanceof Map) {
				return; // Não vamos registrar alterações de campos que sejam lista ou Mapa no log  
			} 
			
			CampoParaLog campoParaLog = null;
			// A related audited entity is logged by its id alone, e.g. old "7" and new "null";
			// null values give no entry because getLog returns null for them.
			if (oldValue instanceof EntidadeComLog) { 
				if (!getNomeDoCampoId(trataClasseComProxy(oldValue.getClass())).isEmpty()) {
					nmMethodGet = getNomeDoMetodoGetDoCampoId(trataClasseComProxy(oldValue.getClass()));
					if (!nmMethodGet.isEmpty()) {
						Object oldValueId = invocarMetodo(nmMethodGet, oldValue);
						campoParaLog = getLog(oldValueId, null);
					}
				}	
			} else { 
				campoParaLog = getLog(oldValue, null);
			}

			if (campoParaLog != null)
			mapaDeAlteracoesNosCampos.put(mapKey, campoParaLog);
		}
	}

	private CampoParaLog montaLogParaDate(Object oldValue, Object newValue) {
		CampoParaLog campoParaLog = null; 
		// A missing side is written as the text "null"; two non-null dates are compared with
		// compareTo, and only a nonzero result produces an entry.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
		if (oldValue == null) {
			campoParaLog = new CampoParaLog("null", dateFormat.format(newValue));
		} else if (newValue == null) {
			campoParaLog = new CampoParaLog(dateFormat.format(oldValue), "null");
		} else if (((Date) newValue).compareTo((Date) oldValue) != 0) {
			campoParaLog = new CampoParaLog(dateFormat.format(oldValue), dateFormat.format(newValue));
		} 
		return campoParaLog; 
	}

	/**
	 * Enum constants are logged by name(), not toString(), and compared with equals.
	 */
	private CampoParaLog montaLogParaEnum(Object oldValue, Object newValue) {
		CampoParaLog campoParaLog = null; 
		if (oldValue == null) {
			campoParaLog = new CampoParaLog("null", ((Enum<?>) newValue).name());
		} else if (newValue == null) {
			campoParaLog = new CampoParaLog(((Enum<?>) oldValue).name(), "null");
		} else if (!newValue.equals(oldValue)) {
			campoParaLog = new CampoParaLog(((Enum<?>) oldValue).name(), ((Enum<?>) newValue).name());
		} return campoParaLog; 
	}
	
	/**
	 * Number or String values, e.g. old 10 and new 12 give "10" to "12". Strings longer than 255
	 * characters are cut to their first 255 for storage, while the change test at the end uses the
	 * full, untruncated values.
	 */
	private CampoParaLog montaLogParaNumerosOuString(Object oldValue, Object newValue) {
		CampoParaLog campoParaLog = null; 
		
		String truncatedOldValue = null;
		if (oldValue != null) {
			truncatedOldValue = oldValue.toString();
		} String truncatedNewValue = null;
		if (newValue != null) {
			truncatedNewValue = newValue.toString();
		} // Tratando campos do tipo String que podem exceder o tamanho configurado no banco de dados
		if (oldValue instanceof String && ((String) oldValue).length() > 255) {
			truncatedOldValue = ((String) oldValue).substring(0, 255);
		} if (newValue instanceof String && ((String) newValue).length() > 255) {
			truncatedNewValue = ((String) newValue).substring(0, 255);
		}
		
		if (oldValue == null) {
			campoParaLog = new CampoParaLog("null", truncatedNewValue != null ? truncatedNewValue : newValue.toString());
		} else if (newValue == null) {
			campoParaLog = new CampoParaLog(truncatedOldValue, "null");
		} else if (!newValue.equals(oldValue)) {
			campoParaLog = new CampoParaLog(truncatedOldValue, truncatedNewValue);
		} return campoParaLog; 
	}

	/**
	 * UUIDs compare by their text form; a null side becomes "null", and identical texts give no
	 * entry.
	 */
	private CampoParaLog montaLogParaUuid(UUID oldValue, UUID newValue) {
		String velho = "null";
		if(oldValue != null) {
			velho = oldValue.toString();
		}
		
		String novo = "null";
		if(newValue != null) {
			novo = newValue.toString();
		}
		
		if(velho.equals(novo)) {
			return null;
		}
		
		return new CampoParaLog(velho, novo);
	}

	private String montaStringComValorDaChavePrimaria(Object model) { 
		StringBuilder pkValue = new StringBuilder();     
		for(Field field : listarCamposRecursivamente(trataClasseComProxy(model.getClass()))){ 
			if(ehChaveUnica(field)) {
				String nmMethodGet = getNomeDoMetodo(trataClasseComProxy(model.getClass()), "get"+field.getName());
				if(!nmMethodGet.isEmpty()) {
					Object id = invocarMetodo(nmMethodGet, model);
					pkValue.append(id);
				}
			} else if(ehChaveComposta(field)) {
				Object pk = invocarMetodo("getPk", model);
				if (pk == null) return null;
				
				for (Field fieldPk : listarCamposRecursivamente(trataClasseComProxy(pk.getClass()))) {
					String nmMethodGet = getNomeDoMetodo(trataClasseComProxy(pk.getClass()), "get"+fieldPk.getName());
					if(!nmMethodGet.isEmpty()) {
						Object id = invocarMetodo(nmMethodGet, pk);
						pkValue.append((pkValue.length() > 0 ? "|": "") + id);
					}
				}
			}
		} return pkValue.toString(); 
	}

	private List<Field> obterListaDeCamposDaClasse(Field[] fields) {
		List<Field> fieldList = new ArrayList<>();
		for (Field field : fields) {
			fieldList.add(field);
		} return fieldList;
	}

	/**
	 * Decides by the non-null side whether the field is a relation to another audited entity.
	 */
	private boolean oCampoEhUmaClasse(Object oldValue, Object newValue) {
		Object valorNaoNulo = oldValue != null ? oldValue : newValue;
		return valorNaoNulo instanceof EntidadeComLog;
	}

	/**
	 * Prefers the new value's class; the old value's class is used only when the relation was
	 * cleared.
	 */
	private Class<? extends Object> pegaClasse(Object oldValue, Object newValue) {
		Class<? extends Object> classe = null;
		if (newValue != null) {
			classe = trataClasseComProxy(newValue.getClass());
		} else if (oldValue != null) {
			classe = trataClasseComProxy(oldValue.getClass());
		} 
		return classe;
	}
	
	/**
	 * Unwraps one proxy level: javassist proxy classes, or names carrying the CGLIB, $Proxy$ or
	 * Hibernate proxy markers, are replaced by their superclass so annotations, fields and
	 * getSimpleName come from the entity class.
	 */
	private Class<? extends Object> trataClasseComProxy(Class<? extends Object> c) {
	    if (c == null) return null;

	    if (ProxyFactory.isProxyClass(c)) {
	        return c.getSuperclass();
	    }

	    if (c.getName().contains("$$EnhancerByCGLIB$$") || c.getName().contains("$Proxy$") || c.getName().contains("$HibernateProxy$")) {
	        return c.getSuperclass();
	    }

	    return c;
	}
}
