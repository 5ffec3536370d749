/*
 * Keeps the two implementation classes registered for log headers and log field rows in static
 * fields, shared by the whole JVM, and creates a new instance of either through its no-argument
 * constructor. The matching setter must be called before the first novaIntancia call for that
 * kind, otherwise a RuntimeException is thrown.
 */
package br.com.seltebex.dao.log;

import br.com.seltebex.utils.dao.interfaces.ILog;
import br.com.seltebex.utils.dao.interfaces.ILogCampo;

public class LogInstanciador {
	private static Class<? extends ILog> classeLog;
	private static Class<? extends ILogCampo> classeLogCampo;
	
	private LogInstanciador() {}
	
	public static void setClasseLog(Class<? extends ILog> classeLog) {
		LogInstanciador.classeLog = classeLog;
	}
	
	public static void setClasseLogCampo(Class<? extends ILogCampo> classeLogCampo) {
		LogInstanciador.classeLogCampo = classeLogCampo;
	}
	
	public static ILog novaIntanciaLog() {
		if (classeLog == null) {
			throw new RuntimeException("A classe para log não foi registrada");
		}
		
		try {
			// Any reflective failure, such as no no-argument constructor or one that throws, is
			// rethrown as a RuntimeException naming the class.
			return classeLog.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Erro ao tentar instancia a classe: "+ classeLog);
		}
	}
	
	public static ILogCampo novaIntanciaLogCampo() {
		if (classeLogCampo == null) {
			throw new RuntimeException("A classe para logCampo não foi registrada");
		}
		
		try {
			return classeLogCampo.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Erro ao tentar instancia a classe: "+ classeLogCampo);
		}
	}
}
