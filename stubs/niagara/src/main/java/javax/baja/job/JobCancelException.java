// Stand-in for Niagara's javax.baja.job.JobCancelException: thrown inside a job to end it as canceled.
package javax.baja.job;

public class JobCancelException
  extends RuntimeException
{
  public JobCancelException() { super("Job canceled"); }
  public JobCancelException(String msg) { super(msg); }
}
