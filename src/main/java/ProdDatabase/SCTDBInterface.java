package ProdDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The connection to the production database, opened on first use from system properties
 * SCTDB_URL, SCTDB_USER and SCTDB_PASSWORD.
 */
public class SCTDBInterface {
    private static SCTDBInterface instance=null;

    public Connection connection;

    private SCTDBInterface() throws SQLException {
	connection=DriverManager.getConnection(System.getProperty("SCTDB_URL"),
					       System.getProperty("SCTDB_USER",""),
					       System.getProperty("SCTDB_PASSWORD",""));
    }

    public static synchronized SCTDBInterface getInstance() throws SQLException {
	if(instance==null){instance=new SCTDBInterface();}
	return instance;
    }
}
