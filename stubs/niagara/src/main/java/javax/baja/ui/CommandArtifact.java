// Stand-in for Niagara's javax.baja.ui.CommandArtifact: what an invoked command leaves behind, to undo or redo it.
package javax.baja.ui;

public interface CommandArtifact
{
}
