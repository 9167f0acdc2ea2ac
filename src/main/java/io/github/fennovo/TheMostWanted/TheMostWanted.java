/*
 * Bukkit plugin entry point that loads a language file, sets up the SQLite database through
 * DatabaseManager, can show the scoreboard on a timer, and answers the tmw and themostwanted
 * commands. onLoad copies the config and language resources, fills the static language map and
 * creates the database when its file is absent. onEnable starts the Timer and opens the shared
 * connection that the command handlers use. onCommand matches the first argument against
 * subcommand names taken from the language map; each branch checks its own permission before
 * reading or writing CriminalHistory. onDisable stops the timer and closes the connection.
 */
package io.github.fennovo.TheMostWanted;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of the plugin
 *
 */

public class TheMostWanted extends JavaPlugin{
    
    /**HashMap of the languagefile*/
    static HashMap<String,String> language;
    /**Path of the plugin folder*/
    static String dataFolder;
    /**ScoreBoard instance*/
    Score scoreBoard;
    /**Timer that shows and hides the ScoreBoard*/
    Timer timer;
    
    /**
     * Load all the files, config and gets de database if exists or creates a new one if not
     */
    
    @Override
    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    public void onLoad() {
            // Set first, because every later path, and Score and DatabaseManager, build on this
            // static value.
            dataFolder=getDataFolder().toPath().toString();
            // copyDefaults followed by saveConfig writes any missing default keys into config.yml.
            getConfig().options().copyDefaults(true);
            // With replace set to true, both language files are overwritten on each load, so edits
            // made to them in the data folder do not survive a restart.
            saveResource("lang/spanish.properties", true);
            saveResource("lang/default.properties", true);
            saveConfig();
            String lang=getConfig().getString("language");            
            // "english" is served by default.properties; other names map straight to
            // lang/<name>.properties.
            if(lang.equals("english")) lang="default";
            String path=dataFolder+"/lang/"+lang+".properties";
            File propertiesFile = new File(path);
            FileInputStream inputStream = null; 
            try {
                // Unknown languages fall back to default.properties; e.g. language "french" with
                // no lang/french.properties loads the default texts.
                if(propertiesFile.exists()){
                    inputStream = new FileInputStream(propertiesFile); 
                }
                else{
                    inputStream = new FileInputStream(new File(dataFolder+"/lang/default.properties"));
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
            }
            finally{
            // Inside finally, so the language map is assigned even when opening the file failed.
            Properties languageFile = new Properties();
                try {
                    languageFile.load(inputStream);
                } catch (IOException ex) {
                    Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
                }
            // Copies the properties entries into the static map that every message lookup in the
            // plugin reads.
            language=new HashMap(languageFile);
            }
            // Existence is checked before createDataBase, because connecting with the SQLite
            // driver creates the file; the check picks which localized message gets logged.
            File database=new File(dataFolder+"/database.db");
            String databaseMSG="";
            if(database.exists()) databaseMSG=language.get("databaseexists");
            else{
                databaseMSG=language.get("databasedoesntexists");
                DatabaseManager.createDataBase(dataFolder);
            }
            getLogger().log(Level.INFO, databaseMSG);
    }
    
    /**
     * Gets ready to run the plugin
     */

    @Override
    public void onEnable() {
        // scoreBoard stays null unless this option is on, which is why the command handlers test
        // the same flag before calling it.
        if(getConfig().getBoolean("scoreboard")){
            scoreBoard=new Score();
            scoreBoard.init();
            timer=new Timer();
            // Runs at once, then every "timer" seconds; each run shows the sidebar, sleeps
            // "displayingtime" seconds on the Timer thread, then hides it. E.g. timer 300 and
            // displayingtime 20 show the board for 20 s every five minutes.
            timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        scoreBoard.show();
                        try {
                            Thread.sleep(getConfig().getLong("displayingtime")*1000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        scoreBoard.hide();
                    }
                }, 0, (getConfig().getLong("timer")*1000));
        }
        // Opens the shared connection that every onCommand branch uses.
        DatabaseManager.Connect(dataFolder);
        getServer().getPluginCommand("tmw").setPermissionMessage(language.get("nopermission"));
        getServer().getPluginCommand("themostwanted").setPermissionMessage(language.get("nopermission"));
        getLogger().log(Level.INFO, "Plugin activated succesfully!");
        
        // Reads the first line of a remote text file and reports an update whenever it differs
        // from the version in plugin.yml, ignoring case; an empty reply (null) reports nothing.
        if(getConfig().getBoolean("updatenotifications")){
            try {
                URL verfile = new URL("http://updates.example/files/tmw");
                BufferedReader in = new BufferedReader(new InputStreamReader(verfile.openStream()));
                String newVersion = in.readLine(); in.close();
                String oldVersion=getDescription().getVersion();
                if(newVersion == null ? false : !(newVersion.equalsIgnoreCase(oldVersion))){
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW+"[TheMostWanted] There is an update available!");
                }
            } catch (IOException ex) {
                Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
            }
        } 
    }

    /**
     * Close the connection to the database in case the server turns off with the pligun active
     */
    
    @Override
    public void onDisable() {
        // timer is null when the scoreboard option was off in onEnable.
        if(timer!=null) timer.cancel();
        DatabaseManager.Close();
    }
    
   /**
     * Check if the data is a number
     * 
     * @param str the information that has to be checked if number or not
     * @return a boolean with the answer
     */
    
    public static boolean isNumeric(String str){
        // Anything Double.parseDouble accepts counts as numeric, e.g. "12", "-3" or "1.5e2"; "abc"
        // returns false.
        try{
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe){
            return false;
        }
        return true;
    }
    /**
     * Manage the tmw command data introduced on game
     * @param sender entity that has send the command
     * @param cmd command issued
     * @param label alias used for the command
     * @param args arguments in case that the command has them
     * @return true if the command is tmw or themostwanted
     */
            
    @Override
    public boolean onCommand(CommandSender sender,Command cmd,String label,String[] args){
        // Only these two names are handled; any other command falls through to return false.
        if((cmd.getName().equalsIgnoreCase("tmw")||cmd.getName().equalsIgnoreCase("themostwanted"))){
            // The base "tmw" permission is required for everything, the help listing included.
            if(!sender.hasPermission("tmw")){
                    sender.sendMessage(ChatColor.RED+language.get("tmwpermission")); return true;
            }
            // No arguments prints one usage line per subcommand, two for remove.
            if(args.length==0){
                String[] helpMessages={
                    "/tmw "+language.get("capture")+" "+language.get("capturehelp"),
                    "/tmw "+language.get("captured")+" "+language.get("capturedhelp"),
                    "/tmw "+language.get("history")+" "+language.get("historyhelp"),
                    "/tmw "+language.get("pending")+" "+language.get("pendinghelp"),
                    "/tmw "+language.get("remove")+" "+language.get("removehelp.1"),
                    "/tmw "+language.get("remove")+" "+language.get("removehelp.2")
                };
                sender.sendMessage(helpMessages);
                return true;
            }
            else{if(args.length>0){
                // Subcommand names come from the language map, so they change with the configured
                // language and are compared ignoring case.
                if(args[0].equalsIgnoreCase(language.get("capture"))){
                    if(sender.hasPermission("tmw.capture")){
                        // capture needs at least four arguments: subcommand, accused, level and at
                        // least one word of reason.
                        if(args.length>3){
                            boolean numberAllowed=false; int levels=Integer.parseInt(getConfig().getString("wantedlevels"));
                            try {
                                // A player may have only one open warrant: any executed=0 row for
                                // the accused stops here with a warning.
                                PreparedStatement find=DatabaseManager.connection.prepareStatement("SELECT * FROM CriminalHistory where executed=0 and accused=?");
                                find.setString(1, args[1]);
                                ResultSet resul=find.executeQuery();
                                if(resul.next()){
                                    sender.sendMessage(ChatColor.YELLOW+language.get("inprogressarrestwarrant"));
                                    find.close(); return true;
                                }
                                // The level must be an integer from 1 to wantedlevels; e.g. with 5
                                // levels "3" passes, "7" fails, and "x" throws
                                // NumberFormatException, which is caught below and leaves
                                // numberAllowed false.
                                for (int i = 1; i <= levels; i++) {
                                    if(i==Integer.parseInt(args[2])){
                                        numberAllowed=true;
                                    }
                                }
                                find.close();
                            } catch (NumberFormatException ex) {
                                numberAllowed=false;
                            } catch (SQLException ex) {
                                Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            
                            // When the level was rejected or the query failed, control falls
                            // through to the usage message below.
                            if(numberAllowed){
                                PreparedStatement sql;
                                try {
                                    // idCriminalHistory and executed are left to the table: the
                                    // integer primary key gets the next row id and executed
                                    // defaults to 0.
                                    sql = DatabaseManager.connection.prepareStatement("INSERT INTO CriminalHistory (officer, accused, level, reason, pubDate) VALUES (?, ?, ?, ?, ?)");
                                    String reason="";
                                    // Joins the arguments from index 3 on with single spaces; e.g.
                                    // "capture Bob 2 stole bread" stores the reason "stole bread".
                                    for(int i=3;i<args.length;i++){
                                        if(i!=(args.length-1)) reason=reason+args[i]+" ";
                                        else reason=reason+args[i];
                                    }
                                    Date currentDate=new Date();
                                    // pubDate is stored as text in day/month/year form, which is
                                    // why listings order by id rather than by date.
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    sql.setString(1, sender.getName());
                                    sql.setString(2, args[1]);
                                    sql.setInt(3, Integer.parseInt(args[2]));
                                    sql.setString(4, reason);
                                    sql.setString(5, formatter.format(currentDate));
                                    sql.executeUpdate();
                                    if(getConfig().getBoolean("scoreboard")){
                                        scoreBoard.updateScoreBoard();
                                    }
                                    // Sent only to holders of tmw.notification.
                                    Bukkit.broadcast(ChatColor.YELLOW+ sender.getName()+" "+language.get("newarrestwarrant")+" "+args[1],"tmw.notification");
                                    sql.close();
                                    return true;
                                } catch (SQLException ex) {
                                    Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                            // Reached on too few arguments, a rejected level or an SQL error.
                            sender.sendMessage("/tmw "+language.get("capture")+" "+language.get("capturehelp")); return true;
                    }else{
                            sender.sendMessage(ChatColor.RED+language.get("capturepermission")); return true;
                    }
                }
                else{
                    if(args[0].equalsIgnoreCase(language.get("captured"))){
                        if(sender.hasPermission("tmw.captured")){
                           if(args.length==2){
                               PreparedStatement sql;
                               try {
                                   // Closes the open warrant by setting executed=1; capture keeps
                                   // at most one open per accused, so any count other than 1 is
                                   // reported as no warrant. The scoreboard is not refreshed,
                                   // since its counts include executed records.
                                   sql = DatabaseManager.connection.prepareStatement("UPDATE CriminalHistory SET executed=1 where accused=? and executed=0");
                                   sql.setString(1, args[1]);
                                   int resul=sql.executeUpdate();
                                   if((resul!=1)){
                                       sender.sendMessage(ChatColor.YELLOW+language.get("nowarrantarrest"));
                                   }
                                   else Bukkit.broadcast(ChatColor.BLUE+args[1]+" "+language.get("setcaptured"),"tmw.notification");
                                   sql.close();
                                   return true;
                               } catch (SQLException ex) {
                                   Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
                               }
                               // Reached only after an SQLException.
                               sender.sendMessage(ChatColor.YELLOW+language.get("subcommanderror"));return true;
                            }
                           else{
                                sender.sendMessage("/tmw "+language.get("captured")+" "+language.get("capturedhelp")); return true;
                            }
                        }
                        else{
                            sender.sendMessage(ChatColor.RED+language.get("capturedpermission")); return true;
                        }
                    }
                    else{
                        if(args[0].equalsIgnoreCase(language.get("history"))){
                            if(sender.hasPermission("tmw.history")){
                                if(args.length==2){
                                    PreparedStatement sql;
                                    try {
                                        // Newest records first, since ids grow with each insert.
                                        sql = DatabaseManager.connection.prepareStatement("SELECT * from CriminalHistory where accused=? ORDER BY idCriminalHistory DESC");
                                        sql.setString(1, args[1]);
                                        // count drives the alternating colours: the first row is
                                        // GRAY, then DARK_GRAY, GRAY and so on.
                                        ResultSet resul=sql.executeQuery(); int count=1;
                                        // The first next() tells an empty history apart; when a
                                        // row exists, the header is sent before it.
                                        if(resul.next()){
                                            sender.sendMessage(ChatColor.BLUE+language.get("criminalhistory")+" "+args[1]);
                                            sender.sendMessage(language.get("date")+"   |   "+language.get("level")+"   |   "+language.get("authority")+"   |   "+language.get("reason")+" | ID");
                                            String record=ChatColor.GRAY+resul.getString("pubDate")+" | "+resul.getString("level")+" | "+resul.getString("officer")+" | "+resul.getString("reason")+" | "+resul.getInt("idCriminalHistory");
                                            sender.sendMessage(record);
                                            while(resul.next()){
                                                if(count%2!=0){
                                                    record=ChatColor.DARK_GRAY+resul.getString("pubDate")+" | "+resul.getString("level")+" | "+resul.getString("officer")+" | "+resul.getString("reason")+" | "+resul.getInt("idCriminalHistory");
                                                }
                                                else record=ChatColor.GRAY+resul.getString("pubDate")+" | "+resul.getString("level")+" | "+resul.getString("officer")+" | "+resul.getString("reason")+" | "+resul.getInt("idCriminalHistory");
                                                sender.sendMessage(record); count++;
                                            }
                                            sql.close(); return true;
                                        }
                                        else{
                                            sender.sendMessage(ChatColor.YELLOW+language.get("nocriminalhistory")); sql.close(); return true;
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex); return true;
                                    }
                                }
                                else{
                                    sender.sendMessage("/tmw "+language.get("history")+" "+language.get("historyhelp")); return true;
                                }
                            }
                            else{
                                sender.sendMessage(ChatColor.RED+language.get("historypermission"));return true;
                            }
                        }
                        else{
                            if(args[0].equalsIgnoreCase(language.get("pending"))){
                                if(sender.hasPermission("tmw.pending")){
                                    if(args.length==1){
                                        Statement sql;
                                        try {
                                            sql = DatabaseManager.connection.createStatement();
                                            // Lists every open warrant, ordered by accused name
                                            // descending.
                                            ResultSet resul=sql.executeQuery("SELECT * from CriminalHistory where executed=0 ORDER BY accused DESC");
                                            if(resul.next()){
                                                String record=ChatColor.GRAY+resul.getString("accused")+" | "+resul.getString("level")+" | "+resul.getString("officer")+" | "+resul.getString("reason");
                                                sender.sendMessage(ChatColor.BLUE+language.get("pendingarrests")); sender.sendMessage(language.get("accused")+"   |   "+language.get("level")+"   |   "+language.get("authority")+"   |   "+language.get("reason")); sender.sendMessage(record);
                                                // Same colour alternation as history: the first row
                                                // GRAY, then DARK_GRAY on odd counts.
                                                int cont=1;
                                                while(resul.next()){
                                                    if((cont%2)!=0) record=ChatColor.DARK_GRAY+resul.getString("accused")+" | "+resul.getString("level")+" | "+resul.getString("officer")+" | "+resul.getString("reason");
                                                    else record=ChatColor.GRAY+resul.getString("accused")+" | "+resul.getString("level")+" | "+resul.getString("officer")+" | "+resul.getString("reason");
                                                    sender.sendMessage(record);
                                                    cont++;
                                                }
                                                sql.close(); return true;
                                            }
                                            else{
                                                sender.sendMessage(ChatColor.YELLOW+language.get("nopendingarrests")); sql.close(); return true;
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);	
                                        }
                                        // Reached only after an SQLException.
                                        sender.sendMessage(ChatColor.YELLOW+language.get("subcommanderror"));return true;
                                    }
                                    else{
                                        sender.sendMessage("/tmw "+language.get("pending")+" "+language.get("pendinghelp"));
                                        return true;
                                    }
                                }
                                else{
                                    sender.sendMessage(ChatColor.RED+language.get("pendingpermission"));return true;
                                }
                            }
                            else{
                                if(args[0].equalsIgnoreCase(language.get("remove"))){
                                    if(sender.hasPermission("tmw.remove")){
                                        if(args.length==2){
                                            PreparedStatement sql; int deleted=0;
                                            try {
                                                // A numeric argument deletes that record by id
                                                // whatever its executed state; any other argument
                                                // deletes only that player's open warrants. E.g.
                                                // "remove 12" deletes record 12, while "remove Bob"
                                                // deletes Bob's open warrant. A player name made
                                                // only of digits is treated as an id.
                                                if(isNumeric(args[1])) sql = DatabaseManager.connection.prepareStatement( "DELETE FROM CriminalHistory WHERE idCriminalHistory="+args[1]);
                                                else{
                                                    sql = DatabaseManager.connection.prepareStatement( "DELETE FROM CriminalHistory WHERE accused=? AND executed=0");
                                                    sql.setString(1, args[1]);
                                                }
                                                deleted=sql.executeUpdate();
                                                // The scoreboard is refreshed only when rows were
                                                // actually deleted; the .1 and .2 message variants
                                                // follow the same numeric test used to build the
                                                // query.
                                                if(deleted!=0){
                                                    if(getConfig().getBoolean("scoreboard")){
                                                        scoreBoard.updateScoreBoard();
                                                    }
                                                    if(!isNumeric(args[1])) Bukkit.broadcast(ChatColor.BLUE+language.get("deletedwarrantarrest.1")+" "+args[1],"tmw.notification");
                                                    else Bukkit.broadcast(ChatColor.BLUE+language.get("deletedwarrantarrest.2")+" "+args[1],"tmw.notification");
                                                    
                                                }
                                                else{
                                                    if(!isNumeric(args[1])) sender.sendMessage(ChatColor.YELLOW+language.get("nowarrantarrest.1"));
                                                    else sender.sendMessage(ChatColor.YELLOW+language.get("nowarrantarrest.2"));
                                                }
                                            } catch (SQLException ex) {
                                                Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                            // Returns true after an SQL error too, with only the
                                            // log entry and no message to the sender.
                                            return true;
                                        }
                                        else{
                                            sender.sendMessage("/tmw "+language.get("remove")+" "+language.get("removehelp.1"));
                                            sender.sendMessage("/tmw "+language.get("remove")+" "+language.get("removehelp.2"));
                                            return true;
                                        }
                                    }
                                    else{
                                        sender.sendMessage(ChatColor.RED+language.get("removepermission"));
                                        return true;
                                    }
                                }
                                else{
                                    // Any first argument that matches no localized subcommand name
                                    // ends here.
                                    sender.sendMessage(ChatColor.YELLOW+language.get("subcommanderror"));return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        }
        // Returning false for commands this plugin does not handle lets Bukkit treat them as
        // unhandled.
        return false;
    }
}
