/*
 * Abstract subclass of BaseFragment that adds no members of its own.
 */
package cz.syrerio.app.view.fragment.base;

public abstract class BaseCustomFragment extends BaseFragment
{
}
