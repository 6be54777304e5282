/*
 * Holds a session token, elapsed and total counters and an active flag.
 */
package app.model;

public class Session {
    private String token;
    /**
     * elapsed and total are stored independently, and nothing keeps elapsed at or below total.
     */
    private int elapsed;
    private int total;
    private boolean active;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
