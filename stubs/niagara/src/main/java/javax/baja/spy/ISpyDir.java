// Stand-in for Niagara's javax.baja.spy.ISpyDir: a spy page with child pages.
package javax.baja.spy;

public interface ISpyDir
{
  String[] list();
  Spy find(String name);
}
