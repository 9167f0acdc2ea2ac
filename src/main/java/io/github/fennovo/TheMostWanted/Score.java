/*
 * Shows, on the sidebar, the seven accused players with the most CriminalHistory records. init
 * picks the server's main scoreboard (or a new one), reuses or registers the "CAPTURED" objective
 * and the "accused" team, then fills them. updateScoreBoard reads the counts through
 * DatabaseManager's shared connection and rebuilds the objective. show and hide only move it in or
 * out of the sidebar slot. init must run first, since every other method uses board and obj.
 */
package io.github.fennovo.TheMostWanted;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Manage de display of ScoreBoard
 * 
 */
public class Score {
    
    /**
     * Set once by init; obj is replaced each time updateScoreBoard registers a fresh objective.
     */
    Scoreboard board;
    Objective obj;
    Team team;
    
    /**
     * Create an instance of the scoreboard
     * 
     */
    
    public void init(){
        try {
            if (Bukkit.getScoreboardManager().getMainScoreboard()==null) {
                board=Bukkit.getScoreboardManager().getNewScoreboard();
            }
            else {
                board=Bukkit.getScoreboardManager().getMainScoreboard();
            }
        } catch (NullPointerException ex) {
            Logger.getLogger(TheMostWanted.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if (board.getObjective("CAPTURED")==null){obj = board.registerNewObjective("CAPTURED", "times");obj.setDisplayName(TheMostWanted.language.get("themostwanted"));}
        else obj = board.getObjective("CAPTURED");
        if (board.getTeam("accused")==null) team = board.registerNewTeam("accused");
        else team=board.getTeam("accused");
        updateScoreBoard();

    }
    
    /**
     * Hide the ScoreBoard
     */
    
    public void hide(){
        // Looks the objective up by name so it acts on the one updateScoreBoard registered last.
        obj = board.getObjective("CAPTURED");
        obj.setDisplaySlot(null);
    }
    
    /**
     * Display the ScoreBoard
     */
    
    public void show(){
        obj = board.getObjective("CAPTURED");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
    }
    
    /**
     * Update the ScoreBord
     */
    
    public void updateScoreBoard(){
        try {
            DatabaseManager.Connect(TheMostWanted.dataFolder);
            Statement sql=DatabaseManager.connection.createStatement();
            // Counts every record per accused, executed or not; e.g. three warrants for one player
            // give a score of 3.
            ResultSet resul=sql.executeQuery("SELECT accused, count(*) from CriminalHistory GROUP BY accused ORDER BY count(*) DESC LIMIT 7");
            // Re-registering drops every old score, so players who left the top seven vanish; it
            // also puts the board on the sidebar again.
            String playerName = ""; obj.unregister(); obj = board.registerNewObjective("CAPTURED", "times");
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);obj.setDisplayName(TheMostWanted.language.get("themostwanted"));
            while(resul.next()){
                playerName=resul.getString("accused");
                org.bukkit.scoreboard.Score score = obj.getScore(Bukkit.getOfflinePlayer(playerName));
                score.setScore(resul.getInt(2));
                // Each listed player is added to the "accused" team.
                team.addPlayer(Bukkit.getOfflinePlayer(playerName));
            }
            sql.close();
        } catch (SQLException ex) {
            Logger.getLogger(Score.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
