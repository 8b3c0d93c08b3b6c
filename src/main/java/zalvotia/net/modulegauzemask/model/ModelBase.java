package zalvotia.net.modulegauzemask.model;

/**
 * A presenter: it feeds its screen (baseModel).
 */
public class ModelBase {
    protected BaseModel baseModel;

    public ModelBase(BaseModel baseModel) {
        this.baseModel = baseModel;
    }
}
