package io.github.fennovo.TheMostWanted;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manage the database file
 * 
 */
public class DatabaseManager {
    
    static Connection connection;    
    
    /**
     * Open and create a connection to the database file
     * 
     * @param folder database folder
     */
    
    static void Connect(String folder){  
        try {
            // If the driver class is missing, the error is logged and connection keeps its earlier
            // value, which may be null.
            Class.forName("org.sqlite.JDBC");
            // The file is always database.db inside the given folder. The shared static connection
            // is closed and replaced on each call, so every caller uses the one opened last.
            if(connection!=null) connection.close();
            connection = DriverManager.getConnection("jdbc:sqlite:"+folder+"/database.db");
        } catch (ClassNotFoundException | SQLException ex) {
            Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Close the conection to the database
     * 
     */
    
    static void Close(){
        try {
            connection.close();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Create a new database
     * 
     * @param folder database folder
     */
    
    static void createDataBase(String folder){
        Connect(folder);
        try {
                Statement sql=connection.createStatement();
                sql.setQueryTimeout(30);
                // idCriminalHistory is the integer primary key, so SQLite assigns it when an
                // insert leaves it out. The NOCASE columns make name comparisons ignore case.
                sql.executeUpdate( "CREATE TABLE CriminalHistory (idCriminalHistory integer, officer string COLLATE NOCASE, "
                        + "accused string COLLATE NOCASE, level integer, reason integer, pubDate string COLLATE NOCASE,"
                        + " executed integer default 0, PRIMARY KEY(idCriminalHistory))");
                sql.executeUpdate("CREATE TABLE Notification (criminalHistoryId integer, "
                        + "officer string COLLATE NOCASE, notified integer default 0, PRIMARY KEY(criminalHistoryId,officer))");
                sql.close();
            } catch (SQLException ex) {
                Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
            }
    }
}
