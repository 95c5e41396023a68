/*
 * Lists projects through a CollectionLoader built from the projects view spec, with one FAB that
 * reports the project type without a context. Priority schema, complete action and menu logic come
 * from MenuSelectionFragment. Project operations other than finalized deletes force a reload. A
 * changed spec that overlaps mask 8 is handed to the loader through setOperation.
 */
package co.selrinex.android.ui.selection2;

import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.loader.CollectionLoader;
import co.selrinex.android.ui.adapters.ProjectAdapter;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.selection.ProjectsSelectionManager;

public class ProjectSelectionFragment extends MenuSelectionFragment<BasicProjectData>
{
    public ProjectSelectionFragment()
    {
        // The loader id is fixed at 5, unlike the context lists, which draw a new id for each
        // instance.
        super(5, new ProjectsSelectionManager("PROJECT_RECYCLER_SELECTOR"));
    }

    @Override
    protected SelectionAdapter<BasicProjectData> createAdapter()
    {
        return new ProjectAdapter(this, layoutType);
    }

    @Override
    protected FabSpec[] getFabSpecs()
    {
        return new FabSpec[]{new FabSpec(R.id.fab, R.drawable.ic_project_white_24dp)};
    }

    @Override
    protected void onActionButtonClicked(int id)
    {
        // There is only one FAB, so its id is ignored.
        listener.onEntityTypeSelected(getEntityList(), ItemType.PROJECT, null);
    }

    @Override
    protected ListType getEntityList()
    {
        return ListType.PROJECTS;
    }

    @Override
    protected Loader<ItemList<BasicProjectData>> configureLayoutManager()
    {
        ViewSpecManager viewSpecManager = ViewSpecManager.getInstance();
        // The projects spec is passed without a cast, unlike the grouped loaders.
        return new CollectionLoader(getActivity(), viewSpecManager.findSpec(ViewSpecManager.FLAG_SPEC_PROJECTS));
    }

    @Override
    protected boolean acceptsOperation(PendingOperation operation)
    {
        // Finalized deletes are skipped; every other project operation can trigger a reload.
        return operation.isProject() && operation.getOperationType() != OperationType.OPERATION_TYPE_DELETE_FINALIZED;
    }

    @Override
    protected void applySelectionToLoader(int position, ScheduledItem entity, Loader<ItemList<BasicProjectData>> loader)
    {
        CollectionLoader specificLoader = (CollectionLoader) loader;
        // The flag argument is ignored; only the new spec reaches the loader.
        specificLoader.setOperation(entity);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fab_recycler_view;
    }

    @Override
    protected int getEmptyTextResId()
    {
        return R.string.projects_empty_recycler_text;
    }

    @Override
    protected int getSelectionTitleRes()
    {
        return R.plurals.contextual_projects_selection;
    }

    @Override
    protected int computeOpenedItemRect()
    {
        // onSpecsChanged and setEntityFilter use this mask as it stands.
        return 8;
    }
}
