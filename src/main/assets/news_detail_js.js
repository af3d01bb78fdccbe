(function () {
  var info = null;
  window.getInfoResult = function (json) { info = json; };
  function el(id) { return document.getElementById(id); }
  function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : String(s); return d.innerHTML; }
  function render(sub) {
    var box = el('suscribirse');
    if (!box || !sub || sub.can_be_subscribed != 1) return;
    box.innerHTML = (sub.logo_url ? '<img src="' + esc(sub.logo_url) + '"/>' : '') +
      '<span class="sub-name">' + esc(sub.sub_source || sub.app_name) +
      '<span class="sub-count">' + esc(sub.follower_count) + ' ' + esc(sub.sub_seguidores) + '</span></span>' +
      '<span class="sub-btn' + (sub.is_subscribed == 1 ? ' followed' : '') + '">' + esc(sub.sub_follow) + '</span>';
    box.style.display = 'flex';
    box.querySelector('.sub-btn').onclick = function (e) { e.stopPropagation(); Android.subscription(); };
    box.querySelector('.sub-name').onclick = function () { Android.goSubMediaPage(); };
  }
  var current = null;
  window.successed = function (json) {
    var r = typeof json === 'string' ? JSON.parse(json) : json;
    if (!current) return;
    current.is_subscribed = r.is_subscribed; current.sub_follow = r.sub_follow; current.follower_count = r.follower_count;
    render(current);
  };
  function init() {
    if (window.Android && Android.getSubInfo) {
      var s = Android.getSubInfo();
      if (s) { try { current = JSON.parse(s); render(current); } catch (e) {} }
    }
  }
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', init); else init();
})();
