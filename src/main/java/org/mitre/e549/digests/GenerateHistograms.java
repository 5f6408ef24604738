/*
 * Queries the age, primary and secondary columns of the rows where died=1 and passes them to
 * Surrogates.createSurrogate. The call also receives a distance function, 0.8 and a set of
 * attribute names. It then prints every bucket of every attribute histogram in each cluster of the
 * digest that comes back.
 */
package org.mitre.e549.digests;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.mitre.implus.DB;
import org.mitre.implus.extensions.GenericDigestDistanceFunction;

/**
 * Prints the histograms of each cluster of a surrogate digest.
 */
public class GenerateHistograms {
    
    public static void main(String[] args) throws IOException {
        
        try {
            
            Connection c = DB.conn.getJDBCConnection();
            // A scroll-insensitive result set can be moved to any row by its position, as
            // absolute() does elsewhere in this package.
            Statement stmt = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            
            
            String query = "SELECT age, primary, secondary from young_adult_outcomes where died=1";
            
            ResultSet data = stmt.executeQuery(query);
            
            // The set passed to createSurrogate holds only the "age" column name.
            Set<String> ids = new HashSet<String>();
            ids.add("age");
            
            Digest digest = Surrogates.createSurrogate(data, new GenericDigestDistanceFunction(), 0.8, ids);
            
            int width = 800;
            int height = 500;

            for(int i=0; i<digest.size(); i++)
            {
              Cluster cluster = digest.getCluster(i);
              System.out.println("Cluster " + i);
              System.out.println("---------");
              for(String attr : cluster.getAttrs())
              {
                System.out.println(attr);
                Histogram histogram = cluster.getHistogram(attr);
                for(int j=0; j<histogram.size(); j++)
                {
                  Bucket<?> bucket = histogram.getBucket(j);
                  // Each line reads min,max=>frequency; for example, 20,29=>14 is a bucket
                  // covering 20 to 29 that holds 14 rows.
                  System.out.println(""+bucket.getMinimum()+","+bucket.getMaximum()+"=>"
                            +bucket.getFrequency());
                }
              }              
            }
            
        } catch (SQLException e) {
            // An SQL failure prints only its message, and main then returns normally.
            System.out.println(e.getMessage());
        }
        
    }
    
}
