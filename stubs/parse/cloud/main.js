// Stand-in for the app's Parse backend cloud code, for local runs and tests; written from the
// app's callers (IdFetcher, LiveController, BestTargetTest). Classes: LiveId (one per id: its
// installationId and email), Live (one per iamAlive call), Command (liveId, done), Target (group, order).
const M = { useMasterKey: true };
const Q = c => new Parse.Query(c);
const C = id => Q('Command').equalTo('liveId', String(id));

// {id} for the installation: the same LiveId again for a known installationId; a new one otherwise.
// Calls are taken one at a time, so two at once for one installation get the same id.
let ids = Promise.resolve();
const getId = async p => {
  let r = p.installationId && (await Q('LiveId').equalTo('installationId', p.installationId).first(M));
  if (!r) {
    if (p.dontCreate) return {};
    r = await new Parse.Object('LiveId', { installationId: p.installationId || null }).save(null, M);
  }
  return { id: r.id };
};
Parse.Cloud.define('getId', ({ params: p }) => (ids = ids.then(() => getId(p), () => getId(p))));

// A new Command is pending (done false) until the client acknowledges it.
Parse.Cloud.beforeSave('Command', ({ object: o }) => { o.has('done') || o.set('done', false); });

// Stores the call; an e-mail it carries becomes the id's e-mail. lastCommandId marks that command
// done; the reply holds the id's e-mail and its oldest pending Command, its script included.
Parse.Cloud.define('iamAlive', async ({ params: p }) => {
  const { id, ...rest } = p;
  await new Parse.Object('Live', { ...rest, liveId: id }).save(null, M);
  const r = id && (await Q('LiveId').get(id, M).catch(() => null));
  if (r && p.email) await r.save({ email: p.email }, M);
  if (p.lastCommandId) {
    const c = await C(id).get(p.lastCommandId, M).catch(() => null);
    if (c && !c.get('done')) await c.save({ done: true }, M);
  }
  const command = await C(id).equalTo('done', false)
    .ascending('createdAt').include('script').first(M);
  const email = r ? r.get('email') : p.email;
  return { ...(email && { email }), ...(command && { command }) };
});

// The stored Target objects as groups (by `group`, each in `order`).
Parse.Cloud.define('targetsMulti', async () => {
  const g = {};
  for (const t of await Q('Target').ascending('group', 'order').limit(1000).find(M))
    (g[t.get('group')] ||= []).push(t);
  return Object.values(g);
});
